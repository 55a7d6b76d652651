/*
 * Copies one direction of a bridged connection inside a coroutine: invoke builds a copy through
 * create, which records the scope, and runs invokeSuspend at once, blocking in relay.relay until
 * that direction ends. bytesCounter is handed to relay unchanged. The shared closing flag decides
 * whether a relay failure propagates or is absorbed during shutdown.
 */
package app.net.socks;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine that relays [inbound] into [outbound]. When the relay ends normally
 * it shuts down only the outbound write side; on an IO failure, unless the
 * bridge is closing, it closes inbound and then outbound and rethrows.
 */
public final class PipeCloseContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    public final SocksBridge relay;
    public final Socket inbound;
    public final Socket outbound;
    public final AtomicBoolean closing;
    public final AtomicLong bytesCounter;

    public PipeCloseContinuation(SocksBridge relay, Socket inbound, Socket outbound, AtomicBoolean closing, AtomicLong bytesCounter, Continuation continuation) {
        super(2, continuation);
        this.relay = relay;
        this.inbound = inbound;
        this.outbound = outbound;
        this.closing = closing;
        this.bytesCounter = bytesCounter;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        PipeCloseContinuation continuation = (PipeCloseContinuation) create(p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        PipeCloseContinuation relayRunnable = new PipeCloseContinuation(relay, inbound, outbound, closing, bytesCounter, continuation);
        relayRunnable.scope = obj;
        return relayRunnable;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            relay.relay(inbound, outbound, bytesCounter);
            try {
                // Half-close: the peer of outbound sees end of stream, while traffic in the other
                // direction on the same sockets can keep flowing. A failure here is discarded.
                outbound.shutdownOutput();
            } catch (Throwable ignored) {
                ResultKt.createFailure(ignored);
            }
        } catch (IOException e) {
            // If closing is set, the IOException is swallowed and the coroutine completes with
            // Unit. Otherwise both sockets are closed, inbound first, with each close failure
            // ignored, and the original exception propagates.
            if (!closing.get()) {
                try {
                    inbound.close();
                } catch (Throwable ignored) {
                    ResultKt.createFailure(ignored);
                }
                try {
                    outbound.close();
                } catch (Throwable ignored) {
                    ResultKt.createFailure(ignored);
                }
                // sneakyThrow lets the checked IOException leave invokeSuspend, which declares no
                // throws clause, without wrapping it.
                throw sneakyThrow(e);
            }
        }
        return Unit.INSTANCE;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
