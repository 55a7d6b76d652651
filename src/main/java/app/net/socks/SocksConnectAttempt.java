/*
 * Runs one cancellable check that a host reached over a pinned TLS connection speaks SOCKS5 with
 * username/password authentication, returning Completed or a Failure that carries a user-facing
 * message and the cause. The body opens the connection through PinnedSocketFactory and classifies
 * connect errors using the whole cause chain and the pairing step held in failureHolder. It then
 * runs method negotiation, credential subnegotiation and a BIND probe whose only accepted answer
 * is command not supported. The connected socket sits in the shared SocketTools active-socket set
 * while in use, and the finally block zeroes the credential bytes and deregisters and closes both
 * sockets on every exit path.
 */
package app.net.socks;

import app.bridge.DispatchFunction;
import app.pairing.FingerprintType;
import app.vpn.client.PhysicalWifiSocketBinder;
import app.vpn.client.TlsStageLogger;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;
import pairing.CertificatePinException;
import pairing.PairingException;
import pairing.PairingStep;
import pairing.PinnedSocketFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Coroutine body of arity two: create builds a fresh copy that carries the scope, and invoke runs
 * that copy at once.
 */
public final class SocksConnectAttempt extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set by create to the CoroutineScope the body runs in.
     */
    public Object scope;
    public final String username;
    public final String password;
    public final String host;
    public final int port;
    public final FingerprintType proxyEndpoint;
    public final String tlsServerName;
    public final PhysicalWifiSocketBinder connectOptions;
    public final TlsStageLogger connectListener;

    public SocksConnectAttempt(String username, String password, String host, int port, FingerprintType proxyEndpoint, String tlsServerName, PhysicalWifiSocketBinder connectOptions, TlsStageLogger connectListener, Continuation completion) {
        super(2, completion);
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.proxyEndpoint = proxyEndpoint;
        this.tlsServerName = tlsServerName;
        this.connectOptions = connectOptions;
        this.connectListener = connectListener;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke never reuses this instance; it runs a fresh copy from create, starting with Unit
        // because the body has no suspension points to resume from.
        return ((SocksConnectAttempt) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        TlsStageLogger connectListener = this.connectListener;
        PhysicalWifiSocketBinder connectOptions = this.connectOptions;
        SocksConnectAttempt socksConnectAttempt = new SocksConnectAttempt(this.username, this.password, this.host, this.port, this.proxyEndpoint, this.tlsServerName, connectOptions, connectListener, continuation);
        socksConnectAttempt.scope = obj;
        return socksConnectAttempt;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // message used when an unexpected error ends the attempt; it follows the current phase
        String str = "فشل الاتصال بالمضيف: لم يتم إنشاء اتصال TCP";
        String str2 = "فشل تفاوض مصادقة SOCKS";
        String str3 = "فشل اختبار بروتوكول SOCKS";

        SocksConnectAttempt socksConnectAttempt = this;
        // Rethrows if the body was resumed with a failure result.
        ResultKt.throwOnFailure(result);
        CoroutineScope coroutineScope = (CoroutineScope) socksConnectAttempt.scope;
        Charset UTF_8 = StandardCharsets.UTF_8;
        Intrinsics.checkNotNullExpressionValue(UTF_8, "UTF_8");
        byte[] bytes = socksConnectAttempt.username.getBytes(UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] bytes2 = socksConnectAttempt.password.getBytes(UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
        // The coroutine context is what ensureActive checks for cancellation.
        CoroutineContext socketHolder = getContext();
        Ref.ObjectRef socket = new Ref.ObjectRef();
        Ref.ObjectRef failureHolder = new Ref.ObjectRef();
        // Declared outside the try so the finally block can deregister and close it.
        Socket aliveSocket = null;
        try {
            // Lengths are checked on the UTF-8 bytes because the subnegotiation sends each one as
            // a single length byte. A 255-byte password passes, while a 256-byte password or an
            // empty username returns a Failure without touching the network, and the finally block
            // still zeroes both arrays.
            if (bytes.length < 1 || bytes.length >= 256 || bytes2.length < 1 || bytes2.length >= 256) {
                return new Failure("بيانات اعتماد SOCKS غير صالحة", new BridgeException(ErrorKind.PROTOCOL, "Invalid SOCKS credential length"));
            }
            try {
                // Throws CancellationException if the job is already cancelled, so no socket is
                // opened for a cancelled attempt; the catch below rethrows it unchanged.
                JobKt.ensureActive(socketHolder);
                // DispatchFunction receives the socket ref and the context; whatever Socket ends
                // up in that ref is treated as the raw socket and closed in the finally block.
                DispatchFunction dispatchFunction = new DispatchFunction(5, socket, socketHolder);
                aliveSocket = PinnedSocketFactory.connectPinned(socksConnectAttempt.host, socksConnectAttempt.port, socksConnectAttempt.proxyEndpoint, socksConnectAttempt.tlsServerName, socksConnectAttempt.connectOptions, dispatchFunction, new ProxyStateForwarder(failureHolder, socksConnectAttempt.connectListener), 5000, 8000);
            } catch (CancellationException e) {
                throw e;
            } catch (Throwable th) {
                // A connect error caused by cancelling the coroutine leaves here as
                // CancellationException instead of being reported as a Failure.
                JobKt.ensureActive(socketHolder);
                // The error and all of its causes are flattened so that wrapped exceptions are
                // matched too.
                List list = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.generateSequence(th, Throwable::getCause));
                boolean timedOut = false;
                Collection collection = (Collection) list;
                if (!collection.isEmpty()) {
                    Iterator it = collection.iterator();
                    while (it.hasNext()) {
                        if (((Throwable) it.next()) instanceof SocketTimeoutException) {
                            timedOut = true;
                            break;
                        }
                    }
                }
                // True when the step in failureHolder, filled through ProxyStateForwarder, is TCP
                // connected or any later TLS step, meaning the timeout struck after the TCP link
                // was up.
                boolean stepReached = kotlin.collections.CollectionsKt.contains(kotlin.collections.SetsKt.setOf(new PairingStep[]{PairingStep.HOST_TCP_CONNECTED, PairingStep.TLS_CLIENT_HELLO_STARTED, PairingStep.TLS_HANDSHAKE_COMPLETED, PairingStep.CERTIFICATE_FINGERPRINT_VERIFIED}), failureHolder.element);
                // The order of these checks decides the message: a PairingException anywhere in
                // the chain wins, then a CertificatePinException, then the timeout and
                // exception-type rules below.
                if (!collection.isEmpty()) {
                    Iterator it2 = collection.iterator();
                    while (it2.hasNext()) {
                        if (((Throwable) it2.next()) instanceof PairingException) {
                            return new Failure("فشل حماية مقبس التحكم", th);
                        }
                    }
                }
                if (!collection.isEmpty()) {
                    Iterator it3 = collection.iterator();
                    while (it3.hasNext()) {
                        if (((Throwable) it3.next()) instanceof CertificatePinException) {
                            return new Failure("بصمة هوية TLS للمضيف غير مطابقة", th);
                        }
                    }
                }
                // Example: a SocketTimeoutException wrapped in another exception, with
                // failureHolder at TLS_CLIENT_HELLO_STARTED, gets the TLS handshake message, while
                // the same timeout with no step recorded gets the TCP message. ConnectException
                // and NoRouteToHostException are matched only on the outer throwable, and anything
                // unmatched falls back to the TLS message.
                return (timedOut && stepReached) ? new Failure("فشل مصافحة TLS مع المضيف", th) : (th instanceof ConnectException) || timedOut || (th instanceof NoRouteToHostException) ? new Failure("فشل الاتصال بالمضيف: لم يتم إنشاء اتصال TCP", th) : new Failure("فشل مصافحة TLS مع المضيف", th);
            }

            // The socket stays in the shared set while the exchange runs, and the finally block
            // removes it.
            Set activeSockets = SocketTools.getActiveSockets();
            Intrinsics.checkNotNullExpressionValue(activeSockets, "access$getActiveSockets$p(...)");
            ((Collection) activeSockets).add(aliveSocket);
            InputStream inputStream = aliveSocket.getInputStream();
            OutputStream outputStream = aliveSocket.getOutputStream();

            // From here on, an unexpected error is reported with the authentication message.
            str = str2;
            // SOCKS5 greeting offering a single method, 2, which is username/password.
            outputStream.write(new byte[]{5, 1, 2});
            outputStream.flush();
            byte[] methodReply;
            try {
                // readExactly is asked for exactly the two-byte method selection reply.
                methodReply = SocketTools.readExactly(inputStream, 2);
            } catch (Exception e) {
                // only I/O failures of the read count as an incomplete reply
                if (!(e instanceof IOException)) {
                    throw e;
                }
                return new Failure("فشل تفاوض مصادقة SOCKS", new BridgeException(ErrorKind.PROTOCOL, "Incomplete SOCKS method reply", (IOException) e));
            }
            if (methodReply[0] != 5) {
                return new Failure("فشل اختبار بروتوكول SOCKS", new BridgeException(ErrorKind.PROTOCOL, "Unexpected SOCKS version"));
            }
            // Any method other than 2, including 0xFF for no acceptable method, is reported as a
            // credential rejection rather than a protocol error.
            if (methodReply[1] != 2) {
                return new Failure("رفض المضيف بيانات اعتماد SOCKS", new BridgeException(ErrorKind.AUTHENTICATION, "SOCKS authentication method rejected"));
            }
            // Username/password subnegotiation: version 1, then the username length and bytes,
            // then the password length and bytes. The earlier check keeps each length within one
            // byte, and write(int) sends only its low eight bits.
            outputStream.write(new byte[]{1, (byte) bytes.length});
            outputStream.write(bytes);
            outputStream.write(bytes2.length);
            outputStream.write(bytes2);
            outputStream.flush();
            byte[] authReply;
            try {
                authReply = SocketTools.readExactly(inputStream, 2);
            } catch (Exception e) {
                if (!(e instanceof IOException)) {
                    throw e;
                }
                return new Failure("فشل تفاوض مصادقة SOCKS", new BridgeException(ErrorKind.PROTOCOL, "Incomplete SOCKS auth reply", (IOException) e));
            }
            // The reply must echo subnegotiation version 1; status 0 means the credentials were
            // accepted, and any other status counts as a rejection.
            if (authReply[0] != 1) {
                return new Failure(str3, new BridgeException(ErrorKind.PROTOCOL, "Unexpected SOCKS auth version"));
            }
            if (authReply[1] != 0) {
                return new Failure("رفض المضيف بيانات اعتماد SOCKS", new BridgeException(ErrorKind.AUTHENTICATION, "SOCKS credentials rejected"));
            }

            // Later unexpected errors use the probe message.
            str = str3;
            outputStream.write(new byte[]{5, 2, 0, 1, 0, 0, 0, 0, 0, 0});
            outputStream.flush();
            byte[] probeReply;
            try {
                probeReply = SocketTools.readExactly(inputStream, 10);
            } catch (Exception e) {
                if (!(e instanceof IOException)) {
                    throw e;
                }
                return new Failure("فشل اختبار بروتوكول SOCKS", new BridgeException(ErrorKind.PROTOCOL, "Incomplete SOCKS diagnostic reply", (IOException) e));
            }
            // The check passes only when the host answers version 5 with reply code 7, command not
            // supported. A success code 0 or any other code is a Failure, and the remaining eight
            // reply bytes are not inspected.
            if (probeReply[0] == 5 && probeReply[1] == 7) {
                return Completed.INSTANCE;
            }
            return new Failure(str3, new BridgeException(ErrorKind.PROTOCOL, "Unexpected SOCKS diagnostic reply"));
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable th) {
            // As above, cancellation surfaces as CancellationException. Otherwise the Failure uses
            // the message of the phase in progress; for example, an unexpected exception during
            // the credential exchange gets the authentication message.
            JobKt.ensureActive(socketHolder);
            return new Failure(str, th);
        } finally {
            // wipe the credentials and release both sockets on every path
            java.util.Arrays.fill(bytes, (byte) 0);
            java.util.Arrays.fill(bytes2, (byte) 0);
            // The raw socket from the ref is only deregistered here and is closed last, after the
            // pinned socket.
            Socket rawSocket = (Socket) socket.element;
            if (rawSocket != null) {
                Set activeSockets = SocketTools.getActiveSockets();
                Intrinsics.checkNotNullExpressionValue(activeSockets, "access$getActiveSockets$p(...)");
                ((Collection) activeSockets).remove(rawSocket);
            }
            if (aliveSocket != null) {
                Set activeSockets = SocketTools.getActiveSockets();
                Intrinsics.checkNotNullExpressionValue(activeSockets, "access$getActiveSockets$p(...)");
                ((Collection) activeSockets).remove(aliveSocket);
                // Close errors are wrapped by createFailure and discarded, so a failing close
                // cannot replace the result of the attempt.
                try {
                    aliveSocket.close();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
            }
            try {
                Socket rawSocket2 = (Socket) socket.element;
                if (rawSocket2 != null) {
                    rawSocket2.close();
                }
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }
}
