/*
 * Streams the TLS bridge's state into a VpnStateHandler, and returns at once when the bridge or
 * its reader is null.
 */
package app.vpn.client

import app.proxy.ClientPreferences
import com.lanbeno.client.service.ClientVpnService

suspend fun connectionRefreshTask(service: ClientVpnService, settings: ClientPreferences) {
    val bridge = service.tlsBridge ?: return
    val tlsReader = bridge.stateReader ?: return
    tlsReader.collect(VpnStateHandler(service, settings, 0))
}
