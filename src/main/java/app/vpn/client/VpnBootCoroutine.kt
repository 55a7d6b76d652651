/*
 * Starts the VPN tunnel by delegating to the service's runTunnelStartup.
 */
package app.vpn.client

import com.lanbeno.client.service.ClientVpnService

internal suspend fun ClientVpnService.bootVpn() {
        runTunnelStartup()
    }
