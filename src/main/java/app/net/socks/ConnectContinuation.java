/*
 * Resumption state for TunnelController.stopEngine: invokeSuspend keeps the delivered result in
 * input, sets the sign bit of state and calls stopEngine again with this object, whose stream
 * field persists between entries.
 */
package app.net.socks;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
    public Object input;
    public int state;
    public final TunnelController owner;

    public Stream stream;

    public ConnectContinuation(TunnelController owner, ContinuationImpl base) {
        super(base);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        state = state | Integer.MIN_VALUE;
        return owner.stopEngine(this);
    }
}
