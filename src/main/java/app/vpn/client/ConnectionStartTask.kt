/*
 * Feeds each value of the engine's state flow into a VpnStateHandler for as long as collection
 * runs.
 */
package app.vpn.client

import app.proxy.ClientPreferences
import com.lanbeno.client.service.ClientVpnService

suspend fun connectionStartTask(service: ClientVpnService, settings: ClientPreferences) {
    service.engine.stateFlow.collect(VpnStateHandler(service, settings, 1))
}
