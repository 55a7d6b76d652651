package app.main

import com.lanbeno.client.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class ServiceStartTask(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    /** The form the screen builds it in: a suspend block's captures and completion (null). */
    constructor(activity: MainActivity, completion: Continuation<*>?) : this(activity)

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Runs as an automatic check, not a manual or trusted startup one.
        activity.otaUpdateChecker.checkForUpdate(force = false, userInitiated = false)
    }
}
