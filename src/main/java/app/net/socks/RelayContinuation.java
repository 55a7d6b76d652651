/*
 * Resumption state for SocksBridge.resetAsync: invokeSuspend stores the delivered value, sets the
 * sign bit of flags and re-enters resetAsync with this object as its continuation.
 */
package app.net.socks;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RelayContinuation extends ContinuationImpl {
    public Object value;
    public int flags;
    public final SocksBridge owner;

    public RelayContinuation(SocksBridge owner, ContinuationImpl base) {
        super(base);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        flags = flags | Integer.MIN_VALUE;
        return owner.resetAsync(this);
    }
}
