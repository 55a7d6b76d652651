/*
 * Flow collector that reacts either to TLS bridge snapshots (kind 0) or to native tunnel events
 * (any other kind), using the service and client preferences captured at construction. Both paths
 * end the same way on a fatal condition. With the restore-network disconnect behavior the VPN is
 * stopped; otherwise a notification is shown and the service either reconnects or calls
 * startConnection with a message. Snapshot failures also update the runtime state through
 * dispatch, while tunnel stops update it with a compare-and-set loop.
 */
package app.vpn.client;

import app.bridge.DispatchFunction;
import app.main.ConnectionStateMapper;
import app.net.socks.FailureKind;
import app.net.socks.ProxyErrorClassifier;
import app.net.socks.TlsBridgeSnapshot;
import app.pairing.NetworkPolicyAction;
import app.proxy.ClientPreferences;
import app.proxy.TunnelStopped;
import app.runtime.ServiceState;
import app.runtime.ServiceStateHolder;
import app.runtime.ServiceStatus;
import com.lanbeno.client.service.ClientVpnService;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class VpnStateHandler implements FlowCollector {
    public final int kind;
    public final ClientVpnService service;
    public final ClientPreferences profile;

    public VpnStateHandler(ClientVpnService clientVpnService, ClientPreferences clientPreferences, int kind) {
        this.kind = kind;
        this.service = clientVpnService;
        this.profile = clientPreferences;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        NetworkPolicyAction restoreNetwork = NetworkPolicyAction.RESTORE_NETWORK;
        ClientPreferences profile = this.profile;
        ClientVpnService service = this.service;
        switch (this.kind) {
            case 0: {
                TlsBridgeSnapshot snapshot = (TlsBridgeSnapshot) value;
                // Every snapshot is dispatched to the runtime state, whether or not it ends the
                // session.
                service.getRuntime().dispatch(new ConnectionStateMapper(snapshot, profile, service, 1));
                // A terminal failure or three failures in a row end the current session
                if (snapshot.terminalFailure || snapshot.consecutiveFailures >= 3) {
                    // RESTORE_NETWORK stops the VPN at once and skips the notification and
                    // reconnect logic below.
                    if (profile.disconnectBehavior == restoreNetwork) {
                        service.stopVpn();
                    } else {
                        service.showNotification(service.getNotificationTitle(profile), true);
                        Iterable recoverableKinds = (Iterable) ProxyErrorClassifier.recoverableKinds;
                        FailureKind failureKind = snapshot.failureKind;
                        // Reconnect happens only when the failure kind is in recoverableKinds and
                        // the preferences allow it; a null kind passes only if recoverableKinds
                        // itself holds null.
                        if (CollectionsKt.contains(recoverableKinds, failureKind) && profile.reconnectEnabled) {
                            service.reconnect(false);
                        } else {
                            service.getRuntime().dispatch(new DispatchFunction(3, snapshot, service));
                            // A null failure kind maps to -1, so it takes the default message like
                            // any ordinal other than 1 to 4; ordinal 0 also lands in default.
                            int kindIndex = failureKind == null ? -1 : failureKind.ordinal();
                            String defaultString;
                            switch (kindIndex) {
                                case 1:
                                    defaultString = service.getString(2131492942);
                                    break;
                                case 2:
                                    defaultString = service.getString(2131493102);
                                    break;
                                case 3:
                                    defaultString = service.getString(2131493119);
                                    break;
                                case 4:
                                    defaultString = service.getString(2131492900);
                                    break;
                                default:
                                    defaultString = service.getString(2131492947);
                            }
                            Intrinsics.checkNotNull(defaultString);
                            ClientVpnService.startConnection(service, defaultString);
                        }
                    }
                }
                return unit;
            }
            default:
                // Only a TunnelStopped that arrives while a tunnel descriptor is held counts;
                // other events, or a stop after the descriptor is gone, are ignored.
                if (value instanceof TunnelStopped && service.tunnelDescriptor != null) {
                    service.getRuntime().log("Native tunnel stopped unexpectedly");
                    if (profile.disconnectBehavior == restoreNetwork) {
                        service.stopVpn();
                    } else {
                        ServiceStateHolder runtime = service.getRuntime();
                        MutableStateFlow state;
                        Object current;
                        ServiceState serviceState;
                        ServiceStatus status;
                        String message;
                        boolean reconnect;
                        // Compare-and-set loop: the new state is computed from the current value
                        // and retried until no other writer changed it in between, so concurrent
                        // updates are not lost.
                        do {
                            state = runtime.state;
                            current = state.getValue();
                            serviceState = (ServiceState) current;
                            Intrinsics.checkNotNullParameter(serviceState, "it");
                            reconnect = profile.reconnectEnabled;
                            // With reconnect enabled the state becomes RECONNECTING, otherwise
                            // ERROR; the notification text goes into the copy too.
                            status = reconnect ? ServiceStatus.RECONNECTING : ServiceStatus.ERROR;
                            message = service.getNotificationText(profile);
                        } while (!state.compareAndSet(current,
                                ServiceState.copy(serviceState, status, message, null, true, false, false, null, 0, 0, null, null, null, 4068)));
                        service.showNotification(service.getNotificationTitle(profile), true);
                        // reconnect was read inside the loop, so this uses the same preference
                        // value that chose the status written above.
                        if (reconnect) {
                            service.reconnect(false);
                        } else {
                            ClientVpnService.startConnection(service, service.getNotificationText(profile));
                        }
                    }
                }
                return unit;
        }
    }
}
