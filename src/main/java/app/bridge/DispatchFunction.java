/*
 * Packs several one-argument callbacks into one class, selected by an integer kind, where each
 * branch casts the two captured objects to the types it expects. The branches cover cancellation
 * cleanup (removing a handler callback, unlocking a mutex), rewriting a service state into
 * starting or error form, registering newly opened sockets, and turning a downloaded byte count
 * into update progress. Callers must pair each kind with captured objects of the matching types,
 * because a mismatch only appears as a ClassCastException when invoke runs.
 */
package app.bridge;

import kotlinx.coroutines.JobKt;

import kotlin.collections.CollectionsKt;

import com.lanbeno.client.service.ClientVpnService;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.jvm.functions.Function1;

import java.net.Socket;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;

import app.pairing.PairedHostProfile;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Ref;

import kotlin.coroutines.CoroutineContext;

import app.runtime.ServiceState;
import app.runtime.ServiceStatus;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.sync.Mutex;

import app.net.socks.FailureKind;
import app.net.socks.SocketTools;
import app.net.socks.SocksBridge;
import app.net.socks.TlsBridgeSnapshot;

import app.update.OtaUpdateChecker;
import app.update.OtaUpdatePayload;
import app.update.UpdateDownloading;

public final class DispatchFunction implements Function1 {

    /**
     * Kinds 0 to 5 pick specific branches in invoke; any other value falls through to the
     * download-progress branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchFunction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Branches return Unit except kinds 2 and 3, which return a new ServiceState; kinds 4 and 5
     * can throw CancellationException to abort the caller.
     */
    @Override
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            // The throwable argument is cast but not otherwise used; the callback only removes the
            // pending runnable from the handler.
            case 0:
                Throwable cause = (Throwable) argument;
                ((android.os.Handler) first).removeCallbacks((Runnable) second);
                return unit;
            // Releases the captured mutex with a null owner token, whatever throwable is passed.
            case 1:
                Throwable cause2 = (Throwable) argument;
                ((Mutex) first).unlock(null);
                return unit;
            case 2:
                ServiceState state = (ServiceState) argument;
                Intrinsics.checkNotNullParameter(state, "it");
                ClientVpnService clientVpnService = (ClientVpnService) second;
                PairedHostProfile profile = (PairedHostProfile) first;
                // Marks the state as starting with the profile's host and port joined as
                // "host:port" and the first port candidate; CollectionsKt.first throws if
                // portCandidates is empty.
                return ServiceState.copy(state, ServiceStatus.STARTING, null, profile.host + ":" + profile.port, false, false, false, null, CollectionsKt.first(clientVpnService.portCandidates).intValue(), 0, null, null, null, 3704);
            case 3:
                ServiceState state2 = (ServiceState) argument;
                Intrinsics.checkNotNullParameter(state2, "it");
                ServiceStatus errorStatus = ServiceStatus.ERROR;
                ClientVpnService clientVpnService2 = (ClientVpnService) second;
                FailureKind failureKind = ((TlsBridgeSnapshot) first).failureKind;
                // A null failure kind maps to -1, and neither -1 nor ordinal 0 matches a branch,
                // so both reach the fallback that keeps the current status message.
                int mappedReason = failureKind == null ? -1 : failureKind.ordinal();
                String message;
                if (mappedReason != 1) {
                    if (mappedReason != 2) {
                        if (mappedReason != 3) {
                            if (mappedReason != 4) {
                                // An earlier status message is kept when present; only when it is
                                // null is the generic string resource used.
                                message = state2.statusMessage;
                                if (message == null) {
                                    message = clientVpnService2.getString(2131492947);
                                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                                }
                            } else {
                                message = clientVpnService2.getString(2131492900);
                            }
                        } else {
                            message = clientVpnService2.getString(2131493119);
                        }
                    } else {
                        message = clientVpnService2.getString(2131493102);
                    }
                } else {
                    message = clientVpnService2.getString(2131492942);
                }
                return ServiceState.copy(state2, errorStatus, message, null, false, false, false, null, 0, 0, null, null, null, 4092);
            case 4:
                Socket socket = (Socket) argument;
                Intrinsics.checkNotNullParameter(socket, "raw");
                // Only a running bridge adopts the socket: it goes into the caller's reference and
                // into the bridge's shared socket set.
                if (((SocksBridge) first).running.get()) {
                    ((Ref.ObjectRef) second).element = socket;
                    Set set = ((SocksBridge) first).sockets;
                    Intrinsics.checkNotNullExpressionValue(set, "sockets");
                    ((Collection) set).add(socket);
                    // Running is checked again after the add because a stop between the two checks
                    // may already have gone over the set; if so, the socket is taken back out and
                    // closed here.
                    if (((SocksBridge) first).running.get()) {
                        return unit;
                    }
                    ((Collection) ((SocksBridge) first).sockets).remove(socket);
                    // A close failure is wrapped into a result and discarded, so the cancellation
                    // below is thrown either way.
                    try {
                        socket.close();
                    } catch (Throwable closeError) {
                        ResultKt.createFailure(closeError);
                    }
                    throw new CancellationException("TLS bridge is stopping");
                }
                // A bridge that is not running closes the new socket at once and cancels the
                // caller instead of handing the socket on.
                try {
                    socket.close();
                } catch (Throwable closeError2) {
                    ResultKt.createFailure(closeError2);
                }
                throw new CancellationException("TLS bridge is stopping");
            // The socket is stored in the caller's reference and the global active set before
            // ensureActive, so it is already tracked when a cancelled job makes ensureActive
            // throw.
            case 5:
                Socket socket2 = (Socket) argument;
                ((Ref.ObjectRef) first).element = socket2;
                Set set2 = SocketTools.activeSockets;
                Intrinsics.checkNotNullExpressionValue(set2, "access$getActiveSockets$p(...)");
                ((Collection) set2).add(socket2);
                JobKt.ensureActive((CoroutineContext) second);
                return unit;
            default:
                // Example: 2,500,000 bytes of a 10,000,000-byte APK gives 250,000,000 / 10,000,000
                // = 25; an apkSizeBytes of 0 throws ArithmeticException.
                long percent = (((Long) argument).longValue() * 100) / ((OtaUpdatePayload) first).apkSizeBytes;
                // Clamping keeps progress within 0 to 100 even when the count exceeds the declared
                // size or is negative.
                int progress = (int) RangesKt.coerceIn(percent, 0L, 100L);
                MutableStateFlow atomicStateRef = ((OtaUpdateChecker) second).state;
                UpdateDownloading updateDownloading = new UpdateDownloading((OtaUpdatePayload) first, progress);
                atomicStateRef.getClass();
                atomicStateRef.setValue(updateDownloading);
                return unit;
        }
    }
}
