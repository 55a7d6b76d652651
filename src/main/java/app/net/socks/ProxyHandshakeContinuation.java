/*
 * Resumption state for TunnelController.stopWithLock: invokeSuspend saves the delivered value,
 * sets the sign bit of state and calls stopWithLock again with this object, whose buffer field
 * persists across entries.
 */
package app.net.socks;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProxyHandshakeContinuation extends ContinuationImpl {
    public Object input;
    public int state;
    public final TunnelController owner;

    public a3.a buffer;

    public ProxyHandshakeContinuation(TunnelController owner, ContinuationImpl base) {
        super(base);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        state = state | Integer.MIN_VALUE;
        return owner.stopWithLock(this);
    }
}
