/*
 * Reacts to a change of the physical Wi-Fi path by tearing down the tunnel, then either stopping,
 * waiting or reconnecting. Each step rechecks that the endpoint epoch still matches the target and
 * that the service is still running, so a newer change or a stop supersedes this one. Teardown and
 * status updates run under the start mutex, which serialises them with other holders of that lock.
 */
package app.vpn.client

import app.pairing.NetworkPolicyAction
import app.runtime.ServiceStatus
import com.lanbeno.client.R
import com.lanbeno.client.service.ClientVpnService
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import wifi.PhysicalWifiState

suspend fun networkRecoveryTask(
    service: ClientVpnService,
    initialTarget: PhysicalWifiState,
    firstTarget: PhysicalWifiState,
) {
    // A stale epoch or an inactive service means a newer change or a stop has already taken over.
    if (service.endpointState.epoch != initialTarget.epoch || !service.runState.isActive()) return
    val path = initialTarget.path
    if (path == null) {
        // No physical path: either give the network back or tear the tunnel down and wait.
        if (service.currentConfig?.disconnectBehavior == NetworkPolicyAction.RESTORE_NETWORK) {
            service.stopVpn()
            return
        }
        service.startMutex.withLock {
            // The checks are repeated under the lock because state may have changed while waiting
            // for it.
            if (service.endpointState.epoch != initialTarget.epoch || service.tunnelDescriptor == null || !service.runState.isActive()) {
                return
            }
            service.teardownTunnel()
            service.runtime.state.update {
                it.copy(
                    status = ServiceStatus.RECONNECTING,
                    statusMessage = service.getString(R.string.error_pc_not_running),
                    canReconnect = true, connected = false,
                )
            }
            service.showNotification(service.getNotificationTitle(service.currentConfig), true)
        }
        return
    }
    val first = firstTarget.path
    // A path with the same handle and gateway as the first target counts as the same network, and
    // if the tunnel is down it still falls through to recovery.
    if (first != null && first.networkHandle == path.networkHandle && first.gateway == path.gateway) {
        val state = service.runtime.state.value
        // The same Wi-Fi network needs no recovery while the tunnel is still connected.
        if (state.connected) return
    }
    service.startMutex.withLock {
        if (service.endpointState.epoch != initialTarget.epoch || service.tunnelDescriptor == null || !service.runState.isActive()) return@withLock
        service.teardownTunnel()
        service.runtime.state.update {
            it.copy(status = ServiceStatus.RECONNECTING, statusMessage = service.getNotificationText(service.currentConfig), canReconnect = true, connected = false)
        }
    }
    // The reconnect runs outside the lock, and only if no newer change arrived during teardown.
    if (service.endpointState.epoch == initialTarget.epoch && service.runState.isActive()) service.reconnect(false)
}
