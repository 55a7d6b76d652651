package app.main

import androidx.compose.runtime.State
import app.control.ControlManager
import app.control.DeeNovaControlState
import app.runtime.ServiceStatus
import com.lanbeno.client.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import main.TunnelUiState

// The main screen's background effects, each run by a LaunchedEffect of MainScreenLambda. Each
// also has the constructor the screen builds it with: its captures and a suspend block's
// completion (always null there).

/** At start: the control plane's periodic job (it does nothing until the usage reports are answered). */
internal class ScreenStateLambda(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    constructor(activity: MainActivity, completion: Continuation<*>?) : this(activity)

    override suspend fun invoke(scope: CoroutineScope) {
        (activity.deferredDependency.value as ControlManager).scheduleJob()
    }
}

/** When the tunnel comes up or goes down: the automatic update check (spaced out by the checker). */
internal class OtaLambda(private val activity: MainActivity, private val uiState: State<TunnelUiState>) : suspend (CoroutineScope) -> Unit {
    constructor(activity: MainActivity, uiState: State<TunnelUiState>, completion: Continuation<*>?) : this(activity, uiState)

    override suspend fun invoke(scope: CoroutineScope) {
        if (uiState.value.connection.enabled) activity.otaUpdateChecker.checkForUpdate(force = false, userInitiated = false)
    }
}

/** When the service's status changes: a connected tunnel clears the message left from the start (consent, errors). */
internal class TunnelStatusLambda(private val activity: MainActivity, private val uiState: State<TunnelUiState>) : suspend (CoroutineScope) -> Unit {
    constructor(activity: MainActivity, uiState: State<TunnelUiState>, completion: Continuation<*>?) : this(activity, uiState)

    override suspend fun invoke(scope: CoroutineScope) {
        if (uiState.value.connection.status == ServiceStatus.RUNNING) activity.mainViewModel.message.value = null
    }
}

/** When the control server requires an update: a check at once, past the automatic spacing. */
internal class NoticeLambda(private val activity: MainActivity, private val controlState: State<DeeNovaControlState>) : suspend (CoroutineScope) -> Unit {
    constructor(activity: MainActivity, controlState: State<DeeNovaControlState>, completion: Continuation<*>?) : this(activity, controlState)

    override suspend fun invoke(scope: CoroutineScope) {
        if (controlState.value.mandatoryUpdate) activity.otaUpdateChecker.checkForUpdate(force = true, userInitiated = false)
    }
}

/** When the session, the paired host, the status or the error changes: a sync with the control server, keyed by the status. */
internal class StatusChangeTask(private val activity: MainActivity, private val uiState: State<TunnelUiState>) : suspend (CoroutineScope) -> Unit {
    constructor(activity: MainActivity, uiState: State<TunnelUiState>, completion: Continuation<*>?) : this(activity, uiState)

    override suspend fun invoke(scope: CoroutineScope) {
        (activity.deferredDependency.value as ControlManager).refresh(uiState.value.connection.status.name)
    }
}
