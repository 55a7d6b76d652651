package app.main

import com.lanbeno.client.MainActivity

internal class ServiceStartTask(
    private val activity: MainActivity,
) {
    suspend fun run() {
        // Runs as an automatic check, not a manual or trusted startup one.
        activity.updateController.checkForUpdate(manual = false, trustedStartupTrigger = false)
    }
}
