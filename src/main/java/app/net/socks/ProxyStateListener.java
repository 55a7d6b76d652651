package app.net.socks;

import pairing.PairingListener;
import pairing.PairingStep;

/**
 * Receives certificate pairing progress and forwards the matching bridge
 * event into the bridge.
 */
public final class ProxyStateListener implements PairingListener {

    public final SocksBridge machine;

    public ProxyStateListener(SocksBridge machine) {
        this.machine = machine;
    }

    /**
     * Maps each pairing step, by its position, to the corresponding bridge event and emits it.
     */
    @Override
    public final void onStepChanged(PairingStep step) {
        BridgeEvent event;
        switch (step.ordinal()) {
            case 0:
                event = BridgeEvent.PROTECTED_SOCKET_CREATED;
                break;
            case 1:
                event = BridgeEvent.HOST_TCP_CONNECTED;
                break;
            case 2:
                event = BridgeEvent.TLS_CLIENT_HELLO_STARTED;
                break;
            case 3:
                event = BridgeEvent.TLS_HANDSHAKE_COMPLETED;
                break;
            case 4:
                event = BridgeEvent.CERTIFICATE_FINGERPRINT_VERIFIED;
                break;
            default:
                throw new S2.r_2();
        }
        machine.emitEvent(event);
    }
}
