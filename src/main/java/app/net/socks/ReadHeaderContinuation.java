/*
 * Resumption state for SocksBridge.connectHost: invokeSuspend stores the delivered value, sets the
 * sign bit of flags and calls connectHost with this object, whose offset, remaining and buffer
 * fields keep their values between entries.
 */
package app.net.socks;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadHeaderContinuation extends ContinuationImpl {
    public Object input;
    public int flags;
    public final SocksBridge owner;

    public int offset;
    public int remaining;
    public a3.a buffer;

    public ReadHeaderContinuation(SocksBridge owner, ContinuationImpl base) {
        super(base);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        this.input = input;
        flags = flags | Integer.MIN_VALUE;
        return owner.connectHost(this);
    }
}
