/*
 * Reconnects by shutting the tunnel down with the network restored.
 */
package app.vpn.client

import com.lanbeno.client.service.ClientVpnService

internal suspend fun ClientVpnService.reconnectCoroutine() {
        shutdownTunnel(restoreNetwork = true)
    }
