/*
 * Writes each new pairing step into a shared ObjectRef and only then passes it to the
 * TlsStageLogger, so any holder of that ref already reads the step the logger is being given.
 */
package app.net.socks;

import pairing.PairingListener;
import pairing.PairingStep;
import app.vpn.client.TlsStageLogger;

/**
 * Stores the latest pairing step and forwards it to the stage logger.
 */
public final class ProxyStateForwarder implements PairingListener {
    public final kotlin.jvm.internal.Ref.ObjectRef state;
    public final TlsStageLogger sink;

    public ProxyStateForwarder(kotlin.jvm.internal.Ref.ObjectRef state, TlsStageLogger sink) {
        this.state = state;
        this.sink = sink;
    }

    @Override
    public final void onStepChanged(PairingStep step) {
        this.state.element = step;
        this.sink.onStepChanged(step);
    }
}
