/*
 * Hands each physical Wi-Fi state from the service to a PhysicalWifiHandler.
 */
package app.vpn.client

import com.lanbeno.client.service.ClientVpnService

suspend fun wifiBindTask(service: ClientVpnService) {
    service.physicalWifi.stateAsFlow.collect(PhysicalWifiHandler(service))
}
