/*
 * Stops the VPN service once the engine reports idle. Under startMutex it closes and clears the
 * tunnel descriptor, records an optional stop message, removes the foreground notification and
 * stops the service.
 */
package app.vpn.client

import android.app.Service.STOP_FOREGROUND_REMOVE
import com.lanbeno.client.R
import com.lanbeno.client.service.ClientVpnService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock

internal suspend fun ClientVpnService.teardownVpn(showStopMessage: Boolean) {
        engine.stateFlow.first { it.isIdle }
        startMutex.withLock {
            runCatching { tunnelDescriptor?.close() }
            tunnelDescriptor = null
            runtime.setStopMessage(if (showStopMessage) getString(R.string.vpn_disconnected) else null)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }
