package app.vpn.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.proxy.TunnelEvent;
import app.proxy.TunnelRunning;

/**
 * Same test as TunnelStateFilter: true only when the event is a TunnelRunning.
 */
public final class NativeTunnelFilter extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object input;

    public NativeTunnelFilter(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((NativeTunnelFilter) create((TunnelEvent) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call gets its own instance, so concurrent events keep separate inputs.
        NativeTunnelFilter filter = new NativeTunnelFilter(2, continuation);
        filter.input = obj;
        return filter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return ((TunnelEvent) this.input) instanceof TunnelRunning;
    }
}
