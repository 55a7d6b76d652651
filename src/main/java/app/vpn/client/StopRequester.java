/*
 * Coroutine body that closes every socket of a SocksBridge, and does nothing when the bridge is
 * null.
 */
package app.vpn.client;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.net.socks.SocksBridge;

public final class StopRequester extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SocksBridge bridge;

    public StopRequester(SocksBridge socksBridge, Continuation continuation) {
        super(2, continuation);
        this.bridge = socksBridge;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // invoke builds a fresh instance for the given continuation, runs its body at once with
        // Unit, then returns Unit whatever the body returned.
        StopRequester requester = (StopRequester) create(coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        requester.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StopRequester(this.bridge, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure passed in as result is rethrown before any socket is touched.
        ResultKt.throwOnFailure(result);
        SocksBridge socksBridge = this.bridge;
        if (socksBridge == null) {
            return Unit.INSTANCE;
        }
        socksBridge.closeAllSockets();
        return Unit.INSTANCE;
    }
}
