package app.net.socks

import app.net.tls.connectPinnedTls
import app.pairing.PairedHostProfile
import app.vpn.client.PhysicalWifiSocketBinder
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

class SocksBridge(
    private val profile: PairedHostProfile,
    private val connector: PhysicalWifiSocketBinder,
    channelCapacity: Int,
    private val bufferSize: Int,
    internal val connectTimeout: Long,
    private val eventSink: (BridgeEvent) -> Unit
) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its sibling
     * client coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Capacity is clamped to 8..512, so 4 becomes 8 and 1000 becomes 512.
     */
    @JvmField val channel = ClientPermits(channelCapacity.coerceIn(8, 512))
    @JvmField val running = AtomicBoolean(false)
    private var serverSocket: ServerSocket? = null
    private var serverJob: Job? = null
    /**
     * A synchronized set needs its lock held while iterating, which is why closeAllSockets copies
     * it inside synchronized.
     */
    @JvmField val sockets = Collections.synchronizedSet(mutableSetOf<Socket>())
    /**
     * Events already passed to eventSink; resetAsync does not clear it, so a repeated event stays
     * suppressed for the life of the bridge.
     */
    private val reportedEvents = ConcurrentHashMap.newKeySet<BridgeEvent>()
    @JvmField val stateFlow = MutableStateFlow(TlsBridgeSnapshot())
    val state: StateFlow<TlsBridgeSnapshot> = stateFlow.asStateFlow()
    /** The name the service's tasks read [state] under. */
    val stateReader: StateFlow<TlsBridgeSnapshot> get() = state
    /**
     * Held for the whole of connectHost, so only one host connection attempt runs at a time.
     */
    private val localLock = Mutex()
    /**
     * handleClient holds this across connect and handshake but releases it before relaying, so
     * clients handshake one at a time and then relay in parallel.
     */
    private val remoteLock = Mutex()
    /**
     * Listens on a free loopback port (the engine's `socks5.port`, which this returns) and accepts
     * the engine's SOCKS clients until [stop].
     */
    fun start(): Int {
        // Port 0 lets the OS pick a free port, the backlog is 50, and binding to loopback keeps
        // the listener off other interfaces.
        val server = ServerSocket(0, 50, InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)))
        serverSocket = server
        running.set(true)
        stateFlow.value = TlsBridgeSnapshot(0)
        emitEvent(BridgeEvent.LOOPBACK_LISTENER_STARTED)
        // The job is kept so resetAsync can cancel it and wait for it to finish.
        serverJob = scope.launch { AcceptLoopContinuation(this@SocksBridge, server, null).invoke(this, null) }
        return server.localPort
    }
    /**
     * running is cleared first so connectHost's checks refuse new work; closing the server socket
     * makes a blocked accept throw.
     */
    fun stop() { running.set(false); runCatching { serverSocket?.close() }; closeAllSockets() }
    /**
     * Closing happens outside the lock on a copy, because handleClient's finally removes sockets
     * from the set at the same time.
     */
    fun closeAllSockets() { synchronized(sockets) { sockets.toList() }.forEach { runCatching { it.close() } } }
    /**
     * Counts IO failures in a row across connectHost calls and drops back to 0 on each successful
     * connect.
     */
    private val failureCount = AtomicInteger(0)

    /**
     * add returns false for an event already seen, and exceptions from the sink are swallowed so
     * reporting never breaks the caller.
     */
    fun emitEvent(event: BridgeEvent) {
        if (reportedEvents.add(event)) {
            runCatching { eventSink(event) }
        }
    }

    /**
     * Compare-and-set loop: if another thread changes the snapshot between read and write, it
     * rereads and retries. Only the first failure is recorded until terminalFailure is cleared;
     * for example consecutiveFailures 2 with a STALL becomes 3 and consecutiveStalls goes up by
     * one.
     */
    private fun reportFailure(error: Throwable, kind: FailureKind) {
        while (true) {
            val current = stateFlow.value
            if (current.terminalFailure) return
            val next = current.copy(
                terminalFailure = true,
                tlsVerified = false,
                consecutiveFailures = current.consecutiveFailures + 1,
                consecutiveStalls = current.consecutiveStalls + if (kind == FailureKind.STALL) 1 else 0,
                lastError = error.javaClass.simpleName,
                failureKind = kind
            )
            if (stateFlow.compareAndSet(current, next)) return
        }
    }

    /**
     * Opens the TLS socket to the paired host and returns it already added to sockets, updating
     * the snapshot on success or failure.
     */
    private suspend fun connectHost(): Socket {
        localLock.lock()
        try {
            // No new connections are tried while terminalFailure is set; resetAsync's fresh
            // snapshot clears it.
            if (stateFlow.value.terminalFailure) throw CancellationException("Terminal failure has been reached")
            // With one attempt, the first loop pass connects, and an IOException gives up at once:
            // attempt 0 equals maxAttempts - 1, so giveUp is true and the delay branch is never
            // reached.
            val maxAttempts = 1
            var lastFailure: IOException? = null
            var attempt = 0
            while (true) {
                if (attempt >= maxAttempts) throw lastFailure ?: IOException("Host TLS connection failed")
                coroutineContext.ensureActive()
                // Checked again after the delay because stop can run while it is suspended.
                if (!running.get()) throw CancellationException("TLS bridge is stopping")
                if (attempt > 0) delay(reconnectDelayMillis(attempt))
                if (!running.get()) throw CancellationException("TLS bridge is stopping")
                val nextAttempt = attempt + 1
                // Published before connecting so observers can see which attempt is in progress.
                stateFlow.update { it.copy(reconnectAttempt = nextAttempt) }
                // The plain TCP socket underneath the TLS session, tracked so it can be closed on failure.
                var rawSocket: Socket? = null
                try {
                    // The raw-socket callback adds the plain TCP socket to sockets, so stop can
                    // close it while the TLS handshake is still running.
                    val socket = connectPinnedTls(
                        profile.host,
                        profile.port,
                        profile.tlsPinType,
                        profile.certificateFingerprint,
                        connector,
                        { raw: Socket -> rawSocket = raw; sockets.add(raw) },
                        { event: BridgeEvent -> emitEvent(event) },
                        8_000,
                        12_000
                    )
                    sockets.add(socket)
                    // Once the TLS socket is tracked, the raw socket's entry is no longer needed.
                    rawSocket?.let { sockets.remove(it) }
                    // If stop or cancellation came during the connect, the new socket is closed
                    // and discarded rather than returned.
                    if (running.get() && coroutineContext.isActive) {
                        failureCount.set(0)
                        stateFlow.update {
                            it.copy(
                                tlsVerified = true,
                                consecutiveFailures = 0,
                                consecutiveStalls = 0,
                                reconnectAttempt = 0,
                                lastError = null,
                                failureKind = null
                            )
                        }
                        return socket
                    }
                    sockets.remove(socket)
                    runCatching { socket.close() }
                    throw CancellationException("TLS bridge is stopping")
                } catch (error: CancellationException) {
                    rawSocket?.let { sockets.remove(it); runCatching { it.close() } }
                    throw error
                } catch (error: IOException) {
                    lastFailure = error
                    rawSocket?.let { sockets.remove(it); runCatching { it.close() } }
                    val failures = failureCount.incrementAndGet()
                    val kind = classifyFailure(error)
                    // Only retryable failure kinds get another attempt, and never after the last one.
                    val giveUp = !(kind in RETRYABLE_FAILURE_KINDS && attempt != maxAttempts - 1)
                    stateFlow.update {
                        it.copy(
                            terminalFailure = it.terminalFailure || giveUp,
                            tlsVerified = false,
                            consecutiveFailures = failures,
                            consecutiveStalls = it.consecutiveStalls + if (kind == FailureKind.STALL) 1 else 0,
                            reconnectAttempt = nextAttempt,
                            lastError = error.javaClass.simpleName,
                            failureKind = kind
                        )
                    }
                    if (giveUp) throw error
                    attempt = nextAttempt
                } catch (error: Throwable) {
                    rawSocket?.let { sockets.remove(it); runCatching { it.close() } }
                    reportFailure(error, FailureKind.PROTOCOL)
                    throw error
                }
            }
        } finally {
            localLock.unlock()
        }
    }

    /**
     * Forwards the client's method list unchanged and requires the host to choose method 0x02,
     * username/password, then forwards that sub-negotiation. Each host reply is first recorded as
     * a failure if bad, then passed on to the client before the throw, so the client always sees
     * the host's answer.
     */
    private fun performSocksHandshake(local: Socket, remote: Socket) {
        val localIn = local.getInputStream()
        val localOut = local.getOutputStream()
        val hostIn = remote.getInputStream()
        val hostOut = remote.getOutputStream()
        val version = readByte(localIn, "SOCKS version")
        if (version != 5) throw IOException("Local bridge received a non-SOCKS5 protocol")
        val methodCount = readByte(localIn, "SOCKS method count")
        // readByte returns 0..255, so in practice this only rejects 0; the same holds for both
        // length checks below.
        if (methodCount !in 1..255) throw IOException("Invalid SOCKS method count")
        val methods = readFully(localIn, methodCount)
        hostOut.write(version)
        hostOut.write(methodCount)
        hostOut.write(methods)
        hostOut.flush()
        emitEvent(BridgeEvent.SOCKS_GREETING_RELAYED)
        // readHostByte wraps host-side read errors in ProxyWrappedIOException, keeping them apart
        // from plain IOExceptions on the local side.
        val hostVersion = readHostByte(hostIn, "SOCKS version")
        val hostMethod = readHostByte(hostIn, "SOCKS method")
        val methodFailure = when {
            hostVersion != 5 -> ProxyWrappedIOException("Host returned an invalid SOCKS version", null)
            hostMethod != 0x02 -> ProxyFormatException("Host rejected the SOCKS authentication method")
            else -> null
        }
        methodFailure?.let { reportFailure(it, if (it is ProxyFormatException) FailureKind.AUTHENTICATION else FailureKind.PROTOCOL) }
        localOut.write(hostVersion)
        localOut.write(hostMethod)
        localOut.flush()
        methodFailure?.let { throw it }
        val clientAuthVersion = readByte(localIn, "SOCKS auth version")
        if (clientAuthVersion != 1) throw IOException("Invalid local SOCKS auth version")
        val userLength = readByte(localIn, "SOCKS username length")
        if (userLength !in 1..255) throw IOException("Invalid SOCKS username length")
        val username = readFully(localIn, userLength)
        val passwordLength = readByte(localIn, "SOCKS password length")
        // The username is wiped here because the finally that wipes it is not yet in effect.
        if (passwordLength !in 1..255) { username.fill(0); throw IOException("Invalid SOCKS password length") }
        val password = readFully(localIn, passwordLength)
        try {
            hostOut.write(clientAuthVersion)
            hostOut.write(userLength)
            hostOut.write(username)
            hostOut.write(passwordLength)
            hostOut.write(password)
            hostOut.flush()
            val authVersion = readHostByte(hostIn, "SOCKS auth version")
            val authStatus = readHostByte(hostIn, "SOCKS auth status")
            val authFailure = when {
                authVersion != 1 -> ProxyWrappedIOException("Host returned an invalid SOCKS auth version", null)
                authStatus != 0 -> ProxyFormatException("Host rejected the SOCKS credentials")
                else -> null
            }
            authFailure?.let { reportFailure(it, if (it is ProxyFormatException) FailureKind.AUTHENTICATION else FailureKind.PROTOCOL) }
            localOut.write(authVersion)
            localOut.write(authStatus)
            localOut.flush()
            authFailure?.let { throw it }
            emitEvent(BridgeEvent.SOCKS_AUTHENTICATION_COMPLETED)
        } finally {
            // Credentials are wiped whether the exchange succeeds or throws.
            username.fill(0)
            password.fill(0)
        }
    }

    /**
     * Serves one accepted client from start to finish and always closes both sockets, undoes its
     * session count and calls channel.release() on every exit path.
     */
    internal suspend fun handleClient(client: Socket) {
        var remote: Socket? = null
        var tlsEstablished = false
        try {
            client.tcpNoDelay = true
            // The 12-second timeout covers every read from the client, during relay as well as the
            // handshake.
            client.soTimeout = 12_000
            remoteLock.lock()
            try {
                remote = connectHost()
                val host = requireNotNull(remote)
                tlsEstablished = true
                // connectHost already added this socket, so adding it to the set again changes
                // nothing.
                sockets += host
                // A successful connect clears any terminal state and counts one active session,
                // matched by the decrement in finally.
                stateFlow.update {
                    it.copy(
                        terminalFailure = false,
                        tlsVerified = true,
                        activeTlsSessions = it.activeTlsSessions + 1,
                        consecutiveFailures = 0,
                        consecutiveStalls = 0,
                        reconnectAttempt = 0,
                        lastError = null,
                        failureKind = null
                    )
                }
                try {
                    performSocksHandshake(client, host)
                } catch (error: ProxyFormatException) {
                    reportFailure(error, FailureKind.AUTHENTICATION)
                    throw error
                } catch (error: ProxyWrappedIOException) {
                    reportFailure(error, classifyFailure(error))
                    throw error
                }
            } finally {
                remoteLock.unlock()
            }
            relayBoth(client, requireNotNull(remote))
        } catch (error: CancellationException) {
            // Rethrown as a fresh CancellationException, without the original's message or cause.
            throw CancellationException()
        } catch (error: IOException) {
            // The connection dropped; both sockets are closed below.
        } catch (error: Throwable) {
            // Only errors before TLS is established are recorded; later ones end this client
            // without touching the snapshot.
            if (!tlsEstablished) reportFailure(error, FailureKind.PROTOCOL)
        } finally {
            remote?.let { sockets -= it }
            sockets -= client
            runCatching { remote?.close() }
            runCatching { client.close() }
            // The decrement is guarded by remote != null to match the increment, and maxOf keeps
            // the count from going below 0.
            if (remote != null) stateFlow.update { it.copy(activeTlsSessions = maxOf(0, it.activeTlsSessions - 1)) }
            channel.release()
        }
    }

    private suspend fun relayBoth(a: Socket, b: Socket) {
        // coroutineScope returns only after every coroutine started inside it has finished.
        with(TunnelRelay(a, b, this)) { coroutineScope { invoke() } }
    }

    /**
     * Blocking copy until the source reaches end of stream; observer gets the nanoTime of the last
     * write. The buffer size is clamped to 4096..65536 (1024 becomes 4096), output is flushed only
     * at end of stream, and the buffer is zeroed even when an exception escapes.
     */
    @Throws(IOException::class) fun relay(from: Socket, to: Socket, observer: AtomicLong) { val input = from.getInputStream(); val output = to.getOutputStream(); val size = bufferSize.coerceIn(4096, 65_536); val buffer = ByteArray(size); try { while (true) { val count = input.read(buffer); if (count < 0) break; if (count > 0) { output.write(buffer, 0, count); observer.set(System.nanoTime()) } }; output.flush() } finally { Arrays.fill(buffer, 0, size, 0) } }
    /**
     * stop runs before cancelAndJoin so blocked accept and read calls unblock and the job can
     * finish. It runs again in finally to close any sockets opened in the meantime, then the
     * fields and snapshot are reset.
     */
    suspend fun resetAsync() {
        stop()
        try {
            serverJob?.cancelAndJoin()
        } finally {
            stop()
            serverJob = null
            serverSocket = null
            stateFlow.value = TlsBridgeSnapshot()
        }
    }

    private companion object {
        val RETRYABLE_FAILURE_KINDS: Set<*> = ProxyErrorClassifier.recoverableKinds
        fun classifyFailure(error: Throwable): FailureKind = ProxyErrorClassifier.classify(error)
        fun reconnectDelayMillis(attempt: Int): Long = ProxyErrorClassifier.backoffMillis(attempt)
        /**
         * Loops because read may return fewer bytes than asked; end of stream before length bytes
         * throws EOFException.
         */
        fun readFully(stream: InputStream, length: Int): ByteArray {
            val output = ByteArray(length)
            var offset = 0
            while (offset < length) {
                val count = stream.read(output, offset, length - offset)
                if (count < 0) throw EOFException("Unexpected end of local SOCKS handshake")
                if (count > 0) offset += count
            }
            return output
        }
        fun readByte(stream: InputStream, field: String): Int {
            val value = stream.read()
            if (value < 0) throw EOFException("Unexpected end of $field")
            return value
        }
        /**
         * Both end of stream and read errors come out as ProxyWrappedIOException with the cause
         * kept, since the EOFException thrown inside the try is caught and wrapped too.
         */
        fun readHostByte(stream: InputStream, field: String): Int {
            return try {
                stream.read().takeIf { it >= 0 } ?: throw EOFException("Unexpected end of Host $field")
            } catch (error: IOException) {
                throw ProxyWrappedIOException("Host returned an incomplete $field", error)
            }
        }
    }
}
