/*
 * Suspend lambda that answers whether a tunnel event is a TunnelRunning; other events give false.
 */
package app.vpn.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.proxy.TunnelEvent;
import app.proxy.TunnelRunning;

public final class TunnelStateFilter extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object input;

    public TunnelStateFilter(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Object invoke(Object tunnelEvent, Object continuation) {
        // Each call builds a new instance bound to the event and runs it with Unit as the result,
        // so the receiving instance's input is never changed.
        return ((TunnelStateFilter) create(tunnelEvent, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        TunnelStateFilter filter = new TunnelStateFilter(2, completion);
        filter.input = obj;
        return filter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure result is rethrown here before the type test.
        ResultKt.throwOnFailure(result);
        return (TunnelEvent) this.input instanceof TunnelRunning;
    }
}
