package app.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.control.TelemetryConsent
import com.lanbeno.client.MainActivity
import com.lanbeno.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The start-up prompt's title ([dialogIcon]) and text ([dialogTitle]). */
object ScreenContentLambda {
    @JvmField val dialogIcon: @Composable () -> Unit = { Text(stringResource(R.string.startup_title)) }
    @JvmField val dialogTitle: @Composable () -> Unit = { Text(stringResource(R.string.startup_text)) }
}

/** The update prompt's actions: 0 and 2 download the offered update, 1 checks at once ("check now"). */
class ConnectLauncher(private val scope: CoroutineScope, private val activity: MainActivity, private val id: Int) : () -> Unit {
    override fun invoke() {
        scope.launch {
            if (id == 1) activity.otaUpdateChecker.checkForUpdate(force = true, userInitiated = true) else ServiceToggleTask(activity).run()
        }
    }
}

/** The usage-report prompt's buttons: 0 accepts, 1 declines. */
class BlockActionRunner(private val onAction: (TelemetryConsent) -> Unit, private val id: Int) : () -> Unit {
    override fun invoke() = onAction(if (id == 0) TelemetryConsent.ACCEPTED else TelemetryConsent.DECLINED)
}
