/*
 * Accepts clients in a loop inside a coroutine: invoke builds a fresh copy through create, which
 * stores the scope, and runs invokeSuspend at once. Each turn blocks in accept and tries to take a
 * permit from the bridge's shared ClientPermits counter. With a permit, the socket is registered
 * and a SocketCloser coroutine is launched for it in the same scope; without one, the socket is
 * closed. When the loop ends, normally or by an IO failure, the bridge is stopped and a stopped
 * snapshot is published to its state flow.
 */
package app.net.socks;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Accepts local SOCKS clients while the scope is active and the bridge is running.
 * A client is only handed off when a connection permit is free; otherwise it is closed.
 */
public final class AcceptLoopContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;

    public final ServerSocket serverSocket;
    public final SocksBridge relay;

    public AcceptLoopContinuation(SocksBridge relay, ServerSocket serverSocket, Continuation continuation) {
        super(2, continuation);
        this.relay = relay;
        this.serverSocket = serverSocket;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        AcceptLoopContinuation loop = (AcceptLoopContinuation) create(p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        loop.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        AcceptLoopContinuation loop = new AcceptLoopContinuation(relay, serverSocket, continuation);
        loop.scope = obj;
        return loop;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        final AtomicBoolean running = relay.running;
        final kotlinx.coroutines.flow.MutableStateFlow stateFlow = relay.stateFlow;
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        try {
            // Checked before every accept, so a cancelled scope or a cleared running flag ends the
            // loop only after the pending accept returns.
            while (kotlinx.coroutines.CoroutineScopeKt.isActive(scope) && running.get()) {
                Socket socket;
                try {
                    socket = this.serverSocket.accept();
                } catch (SocketException e) {
                    // A SocketException while still running is rethrown into the outer IOException
                    // handler and recorded as a failure. Once running is false, it is taken as the
                    // shutdown path and the loop just breaks.
                    if (running.get()) {
                        throw e;
                    }
                    break;
                }
                ClientPermits permits = relay.channel;
                boolean acquired;
                // Takes one permit without waiting, first clamping an over-released count back to the limit.
                while (true) {
                    AtomicIntegerFieldUpdater available = ClientPermits.AVAILABLE_PERMITS;
                    int current = available.get(permits);
                    int limit = permits.limit;
                    // Example with limit 4: an available count of 6 is first clamped to 4 and the
                    // loop retries. Then 4 becomes 3 by compareAndSet and the permit is taken. At
                    // 0 the client gets no permit. A lost compareAndSet rereads the count instead
                    // of decrementing a stale value.
                    if (current > limit) {
                        int value;
                        do {
                            value = available.get(permits);
                        } while (value > limit && !available.compareAndSet(permits, value, limit));
                        continue;
                    }
                    if (current <= 0) {
                        acquired = false;
                        break;
                    }
                    if (available.compareAndSet(permits, current, current - 1)) {
                        acquired = true;
                        break;
                    }
                }
                if (acquired) {
                    Set sockets = relay.sockets;
                    // The socket joins the bridge's shared set before the handler is launched, so
                    // the set already holds it when the handler starts.
                    sockets.add(socket);
                    relay.emitEvent(BridgeEvent.LOCAL_SOCKS_CLIENT_ACCEPTED);
                    kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> new SocketCloser(relay, socket).invoke(c));
                } else {
                    socket.close();
                }
            }
        } catch (IOException e) {
            if (running.get()) {

                TlsBridgeSnapshot current;
                // Retries compareAndSet until the update applies to the snapshot it was built
                // from, so a concurrent change is not lost. The failure count grows by one, and
                // the exception's simple class name is stored with CONNECTIVITY.
                while (!stateFlow.compareAndSet(current = (TlsBridgeSnapshot) stateFlow.getValue(), TlsBridgeSnapshot.copy(current, true, false, 0, current.consecutiveFailures + 1, 0, 0, e.getClass().getSimpleName(), FailureKind.CONNECTIVITY, 108))) {
                }
            }
        } finally {
            // Runs on every exit, including after a failure was recorded. The bridge is always
            // stopped, and the flow ends with a snapshot copied from the current one with both
            // boolean arguments false and the numeric ones zero.
            relay.stop();
            TlsBridgeSnapshot stopped = TlsBridgeSnapshot.copy((TlsBridgeSnapshot) stateFlow.getValue(), false, false, 0, 0, 0, 0, null, null, 502);
            stateFlow.setValue(stopped);
        }
        return Unit.INSTANCE;
    }
}
