/*
 * Collector of physical Wi-Fi states that keeps the VPN service's underlying network and recovery
 * work in step with them. Each state replaces the service's endpointState before the epoch check,
 * so a rejected state still becomes the stored one. For an accepted state it first updates a
 * running tunnel's underlying network. It then either schedules a retry when Wi-Fi returns with no
 * tunnel, or launches recovery for a running tunnel, passing the prior state too.
 */
package app.vpn.client;

import android.net.Network;
import app.device.DeviceStore;
import com.lanbeno.client.service.ClientVpnService;
import kotlin.Function;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.AdaptedFunctionReference;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;
import wifi.PhysicalWifiPath;
import wifi.PhysicalWifiState;

public final class PhysicalWifiHandler implements FlowCollector, FunctionAdapter {
    public final ClientVpnService service;

    public PhysicalWifiHandler(ClientVpnService service) {
        this.service = service;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        PhysicalWifiState current = (PhysicalWifiState) value;
        ClientVpnService vpnService = this.service;
        PhysicalWifiState previous = vpnService.endpointState;
        vpnService.endpointState = current;
        // States from an outdated epoch are ignored
        if (vpnService.hostResolver.accepts(current.epoch)) {
            if (vpnService.tunnelDescriptor != null) {
                PhysicalWifiPath physicalWifiPath = current.path;
                // No path gives an empty array, which VpnService.setUnderlyingNetworks treats as
                // having no underlying network rather than following the default one.
                Network[] networks = physicalWifiPath != null ? new Network[]{physicalWifiPath.network} : new Network[0];
                Object result;
                try {
                    result = vpnService.setUnderlyingNetworks(networks);
                } catch (Throwable t) {
                    result = ResultKt.createFailure(t);
                }
                // A thrown exception and a false return both end up here as false and are only
                // logged; the handler carries on.
                if (!(Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result)) {
                    vpnService.getRuntime().log("Unable to update the physical Wi-Fi underlying network");
                }
            }

            // Wi-Fi is back but no tunnel is up: a retry is scheduled only when recovery
            // reconnects are enabled and a pairing is present.
            if (current.path != null && vpnService.tunnelDescriptor == null) {
                if (vpnService.reconnectOnRecovery) {
                    DeviceStore profiles = vpnService.profiles;
                    if (profiles == null) {
                        // A null profiles field throws Kotlin's uninitialized-property exception
                        // here rather than being skipped.
                        Intrinsics.throwUninitializedPropertyAccessException("profiles");
                        throw null;
                    }

                    if (profiles.pairingState.getValue() != null) {
                        vpnService.scheduleRetry();
                    }
                }
            } else if (vpnService.tunnelDescriptor != null) {
                Job connectJob = vpnService.connectJob;
                // While a connect job is still active this handler launches no recovery job; a
                // launched job is kept in the service's restartJob.
                if (connectJob == null || !connectJob.isActive()) {
                    vpnService.restartJob = BuildersKt.launch(vpnService.serviceScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, cont) -> NetworkRecoveryTaskKt.networkRecoveryTask(vpnService, current, previous, cont));
                }
            }
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Function getFunctionDelegate() {
        return new AdaptedFunctionReference(2, this.service, ClientVpnService.class, "handlePhysicalWifiState", "handlePhysicalWifiState(Lcom/lanbeno/client/network/PhysicalWifiState;)V", 4);
    }

    @Override
    public final boolean equals(Object other) {
        if ((other instanceof FlowCollector) && (other instanceof FunctionAdapter)) {
            return this.getFunctionDelegate().equals(((FunctionAdapter) other).getFunctionDelegate());
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.getFunctionDelegate().hashCode();
    }
}
