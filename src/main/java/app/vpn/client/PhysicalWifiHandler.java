package app.vpn.client;

import android.net.Network;
import app.device.DeviceStore;
import com.lanbeno.client.service.ClientVpnService;
import wifi.PhysicalWifiPath;
import wifi.PhysicalWifiState;

/**
 * Handles each new physical Wi-Fi state: it updates the tunnel's underlying network, then either
 * schedules a retry or launches a recovery task.
 */
public final class PhysicalWifiHandler implements V2.f_2, H2.g {
    public final ClientVpnService service;

    public PhysicalWifiHandler(ClientVpnService service) {
        this.service = service;
    }

    @Override
    public final Object b(Object value, x2.c_2 continuation) {
        PhysicalWifiState current = (PhysicalWifiState) value;
        ClientVpnService vpnService = this.service;
        PhysicalWifiState previous = vpnService.endpointState;
        // endpointState is replaced even when the epoch check below rejects the new state. The old
        // value is kept for the recovery task.
        vpnService.endpointState = current;
        // States from an outdated epoch are ignored
        if (vpnService.hostResolver.accepts(current.epoch)) {
            if (vpnService.tunnelDescriptor != null) {
                PhysicalWifiPath physicalWifiPath = current.path;
                // With no path, an empty array is passed rather than null, telling Android the VPN
                // currently has no underlying network.
                Network[] networks = physicalWifiPath != null ? new Network[]{physicalWifiPath.network} : new Network[0];
                Object result;
                try {
                    result = vpnService.setUnderlyingNetworks(networks);
                } catch (Throwable t) {
                    result = t2.a.b(t);
                }
                // A thrown exception counts as false, so a refusal and a failure both only log and
                // handling carries on.
                if (!(Boolean) (result instanceof t2.k_2 ? Boolean.FALSE : result)) {
                    vpnService.getRuntime().log("Unable to update the physical Wi-Fi underlying network");
                }
            }

            // A path exists but no tunnel is up. A retry is scheduled only when reconnecting on
            // recovery is set and a pairing is present.
            if (current.path != null && vpnService.tunnelDescriptor == null) {
                if (vpnService.reconnectOnRecovery) {
                    DeviceStore profiles = vpnService.profiles;
                    if (profiles == null) {
                        // profiles must be set before Wi-Fi states arrive; otherwise this ends in
                        // an exception.
                        H2.k_2.i("profiles");
                        throw null;
                    }

                    if (profiles.pairingState.getValue() != null) {
                        vpnService.scheduleRetry();
                    }
                }
            } else if (vpnService.tunnelDescriptor != null) {
                S2.g0_2 connectJob = vpnService.connectJob;
                // A recovery task is launched only when there is no connect job or connectJob.b()
                // returns false. restartJob holds the newest task.
                if (connectJob == null || !connectJob.b()) {
                    vpnService.restartJob = S2.A_2.t(vpnService.serviceScope, null, null, new NetworkRecoveryTask(vpnService, current, previous, null), 3);
                }
            }
        }

        return t2.x_2.a;
    }

    @Override
    public final t2.e_2 c() {
        return new H2.a(2, 4, ClientVpnService.class, this.service, "handlePhysicalWifiState", "handlePhysicalWifiState(Lcom/lanbeno/client/network/PhysicalWifiState;)V");
    }

    @Override
    public final boolean equals(Object other) {
        if ((other instanceof V2.f_2) && (other instanceof H2.g)) {
            return this.c().equals(((H2.g) other).c());
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.c().hashCode();
    }
}
