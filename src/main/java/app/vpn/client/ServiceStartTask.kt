/*
 * Feeds each engine event into the collector that serviceStartCollector builds for this service.
 */
package app.vpn.client

import com.lanbeno.client.service.ClientVpnService

suspend fun serviceStartTask(service: ClientVpnService) {
    service.engine.eventFlow.collect(
        serviceStartCollector(2, service)
    )
}
