/*
 * Resumption state for SocksBridge.handleClient: invokeSuspend stores the delivered value and sets
 * the sign bit of flags. It then re-enters handleClient with null as the middle argument and this
 * object as the continuation, whose fields keep their values between entries.
 */
package app.net.socks;

import java.net.Socket;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OpenSocketContinuation extends ContinuationImpl {
    public Object value;
    public int flags;
    public final SocksBridge owner;

    public a3.a lock;
    public H2.r_2 reader;
    public H2.v_2 target;
    public H2.v_2 nextHop;
    public Socket socket;

    public OpenSocketContinuation(SocksBridge owner, ContinuationImpl base) {
        super(base);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        flags = flags | Integer.MIN_VALUE;
        return SocksBridge.handleClient(owner, null, this);
    }
}
