package app.net.socks;

import pairing.PairingListener;
import pairing.PairingStep;
import app.vpn.client.TlsStageLogger;

/**
 * Stores the latest pairing step and forwards it to the stage logger.
 */
public final class ProxyStateForwarder implements PairingListener {
    public final H2.v_2 state;
    public final TlsStageLogger sink;

    public ProxyStateForwarder(H2.v_2 state, TlsStageLogger sink) {
        this.state = state;
        this.sink = sink;
    }

    @Override
    public final void onStepChanged(PairingStep step) {
        this.state.d = step;
        this.sink.onStepChanged(step);
    }
}
