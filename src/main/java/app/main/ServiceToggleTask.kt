package app.main

import com.lanbeno.client.MainActivity

internal class ServiceToggleTask(
    private val activity: MainActivity,
) {
    suspend fun run() {
        // Download and verification are both left to the update controller.
        activity.otaUpdateChecker.downloadAndVerify()
    }
}
