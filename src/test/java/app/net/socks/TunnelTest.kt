/*
 * Runs the SOCKS bridge, the two connection probes and the packet engine end to end under
 * Robolectric, against a paired host started for each test. Each test first pairs through the
 * app's dependency graph, so every bridge and probe uses the profile, certificate pin and session
 * credential that pairing produced. Sockets, bridges and descriptors made during a test go onto
 * one list and are closed after it, before the host is closed. The bridge tests act as a raw SOCKS
 * client over loopback and watch the bridge's state flow for the outcome. The engine test hands
 * the engine a file descriptor in place of a tun device.
 */
package app.net.socks

import android.os.ParcelFileDescriptor
import app.pairing.PairedHostProfile
import app.pairing.PowerMode
import app.proxy.TunResultSuccess
import app.proxy.TunStartFailure
import app.proxy.TunStartSuccess
import app.proxy.TunnelIdle
import app.proxy.TunnelProfile
import app.proxy.TunnelRunning
import app.proxy.TunnelStopped
import app.vpn.client.PhysicalWifiSocketBinder
import app.vpn.client.TlsStageLogger
import com.lanbeno.client.LanbeNoClientApplication
import com.lanbeno.client.service.ClientVpnService
import com.lanbeno.client.tunnel.HevNative
import device.AndroidKeyStoreProvider
import host.PairedHost
import java.io.DataInputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import main.AppGraph
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pairing.lookupProfile

/**
 * The tunnel with the stand-in host at 10.77.0.1 (a loopback address inside build/test.sh's
 * namespace), paired as the app pairs, and the stand-in engine.
 */
@RunWith(RobolectricTestRunner::class)
class TunnelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The application's generated component is cast to AppGraph to reach the same repositories and
     * engine that the app uses.
     */
    private val graph = (app as LanbeNoClientApplication).generatedComponent() as AppGraph
    private lateinit var host: PairedHost
    private lateinit var paired: PairedHostProfile
    private lateinit var service: ClientVpnService
    private val loopback = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
    /**
     * Everything a test opens lands here. close() shuts each one and ignores failures, so one
     * broken close does not leave the rest open.
     */
    private val closing = mutableListOf<AutoCloseable>()

    @Before
    fun pair() {
        AndroidKeyStoreProvider.install()
        host = PairedHost(HOST)
        // Pairs from the host's profile JSON the way the app does, yielding the profile whose pin
        // and credential the later tests rely on.
        paired = runBlocking { graph.pairingRepository.lookupProfile(host.profileJson("CERTIFICATE_SHA256", 300_000), "Pixel test") }
        // A created ClientVpnService supplies the context for socket binding and the runtime state
        // that receives log lines.
        service = Robolectric.buildService(ClientVpnService::class.java).create().get()
    }

    @After
    fun close() {
        closing.forEach { runCatching { it.close() } }
        // The host closes last, after the bridges and sockets that talk to it.
        host.close()
    }

    private fun bridge(profile: PairedHostProfile, events: MutableList<BridgeEvent> = CopyOnWriteArrayList()): Pair<SocksBridge, Int> {
        // Events are appended from the bridge's callback, so the default list is a thread-safe
        // one. start() returns the local port the bridge listens on.
        val bridge = SocksBridge(profile, PhysicalWifiSocketBinder(service, null), 16, 16384, 60_000) { events += it }
        closing += AutoCloseable { bridge.stop() }
        return bridge to bridge.start()
    }

    /** A SOCKS5 client's greeting and login; the login's status byte. */
    private fun login(port: Int, user: String, password: String): Pair<Socket, Int> {
        val socket = Socket(loopback, port).also { closing += it; it.soTimeout = 10_000 }
        val input = DataInputStream(socket.getInputStream())
        socket.getOutputStream().write(byteArrayOf(5, 1, 2))
        assertArrayEquals(byteArrayOf(5, 2), ByteArray(2).also { input.readFully(it) })
        // User and password each go out with a one-byte length taken from the string's char count,
        // so this only holds for short ASCII values.
        socket.getOutputStream().write(byteArrayOf(1, user.length.toByte()) + user.toByteArray() + byteArrayOf(password.length.toByte()) + password.toByteArray())
        val reply = ByteArray(2).also { input.readFully(it) }
        // Returns the reply's second byte; these tests expect 0 for an accepted login and 1 for a
        // refused one.
        return socket to reply[1].toInt()
    }

    @Test
    fun theBridgeRelaysBothWaysToALoopbackTargetWithNoReadTimeoutLeft() {
        val target = ServerSocket(0, 50, loopback).also { closing += it }
        val received = CopyOnWriteArrayList<String>()
        thread(isDaemon = true) {
            target.accept().use { s ->
                received += String(ByteArray(4).also { DataInputStream(s.getInputStream()).readFully(it) })
                s.getOutputStream().write("pong".toByteArray())
                // Blocks until the client side closes, which keeps the relayed connection open
                // while the bridge's state is inspected.
                s.getInputStream().read()
            }
        }
        val events = CopyOnWriteArrayList<BridgeEvent>()
        val (bridge, port) = bridge(paired, events)
        val (client, status) = login(port, paired.username, paired.sessionCredential)
        assertEquals(0, status)
        val input = DataInputStream(client.getInputStream())
        // A connect request to the loopback target, with its port split into high and low bytes.
        // The 10-byte reply is read whole, and only its first two bytes are checked.
        client.getOutputStream().write(byteArrayOf(5, 1, 0, 1, 127, 0, 0, 1, (target.localPort shr 8).toByte(), target.localPort.toByte()))
        assertEquals(listOf(5, 0), ByteArray(10).also { input.readFully(it) }.take(2).map { it.toInt() })
        client.getOutputStream().write("ping".toByteArray())
        assertEquals("pong", String(ByteArray(4).also { input.readFully(it) }))
        assertEquals(listOf("ping"), received)
        val snapshot = bridge.state.value
        assertTrue(snapshot.listening && snapshot.tlsVerified && !snapshot.terminalFailure)
        assertEquals(1, snapshot.activeTlsSessions)
        // Every BridgeEvent must have been reported exactly once, in declaration order, by the
        // time data has flowed both ways.
        assertEquals(BridgeEvent.values().toList(), events)
        // both sides of the relayed connection wait without a read timeout
        assertEquals(listOf(0, 0), synchronized(bridge.sockets) { bridge.sockets.map { it.soTimeout } })
        client.close()
        // Closing the client must end the relayed session; the wait fails if the count does not
        // reach zero within five seconds.
        runBlocking { withTimeout(5_000) { bridge.state.first { it.activeTlsSessions == 0 } } }
    }

    @Test
    fun aWrongPinOrARefusedLoginEndsTheBridgeWithItsKind() = runBlocking {
        val pin = paired.certificateFingerprint
        // Identical to the paired profile except for the reversed fingerprint, so the pin check is
        // the only thing that can fail.
        val wrongPin = PairedHostProfile(paired.version, paired.name, paired.host, paired.port, pin.reversed(), paired.deviceId, paired.username, paired.sessionCredential, paired.tlsPinType)
        val (pinned, pinnedPort) = bridge(wrongPin)
        // Only the greeting is sent, yet the test expects a terminal security failure, so the pin
        // is checked before any login.
        Socket(loopback, pinnedPort).also { closing += it }.getOutputStream().write(byteArrayOf(5, 1, 2))
        val refusedPin = withTimeout(10_000) { pinned.state.first { it.terminalFailure } }
        assertEquals(FailureKind.SECURITY, refusedPin.failureKind)

        val (bridge, port) = bridge(paired)
        // A wrong credential gets status 1 on the login, and the bridge then moves to a terminal
        // authentication failure.
        assertEquals(1, login(port, paired.username, "wrong-credential").second)
        val refusedLogin = withTimeout(10_000) { bridge.state.first { it.terminalFailure } }
        assertEquals(FailureKind.AUTHENTICATION, refusedLogin.failureKind)
    }

    private fun attempt(password: String) = runBlocking {
        // The probe is run as a suspending block on the IO dispatcher. The unchecked cast relies
        // on SocksConnectAttempt being such a function value.
        @Suppress("UNCHECKED_CAST")
        val probe = SocksConnectAttempt(
            paired.username, password, paired.host, paired.port, paired.tlsPinType, paired.certificateFingerprint,
            PhysicalWifiSocketBinder(service, null), TlsStageLogger(service), null,
        ) as suspend CoroutineScope.() -> ConnectResult
        withContext(Dispatchers.IO, probe)
    }

    private fun healthCheck(port: Int, password: String) = runBlocking {
        @Suppress("UNCHECKED_CAST")
        val probe = SocksAuthHandshake(paired.username, password, port, null) as suspend CoroutineScope.() -> Unit
        // Returns the probe's exception, or null when the handshake succeeded.
        runCatching { withContext(Dispatchers.IO, probe) }.exceptionOrNull()
    }

    @Test
    fun bothProbesPassAgainstTheHostAndFailOnABadLogin() {
        // The attempt goes straight to the paired host. On success it leaves a fingerprint log
        // line in the service's runtime state.
        assertEquals(Completed.INSTANCE, attempt(paired.sessionCredential))
        assertTrue(service.runtime.state.value.logs.contains("certificate fingerprint verified"))
        // A refused login comes back as a Failure value, not as an exception, and its stage
        // carries the app's refusal message.
        assertEquals("رفض المضيف بيانات اعتماد SOCKS", (attempt("wrong-credential") as Failure).stage)

        val (_, port) = bridge(paired)
        // This handshake runs against the local bridge rather than the host, so it goes through
        // the bridge's login path.
        assertEquals(null, healthCheck(port, paired.sessionCredential))
        val refused = healthCheck(port, "wrong-credential")
        assertEquals(ErrorKind.AUTHENTICATION, (refused as BridgeException).kind)
    }

    @Test
    fun theEngineRunsUntilStoppedReportsAnExitNobodyAskedForAndPublishesItsCounters() = runBlocking {
        val engine = graph.engine
        // A temporary file of 1400 bytes takes the tun device's place. Its size matches the
        // profile's MTU, and its content is counted below as a single packet.
        val tun = File.createTempFile("tun", null).apply { deleteOnExit(); writeBytes(ByteArray(1400) { it.toByte() }) }
        val descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE).also { closing += it }
        fun profile(user: String) = TunnelProfile(1080, user, paired.sessionCredential, 1400, PowerMode.HIGH_PERFORMANCE, descriptor.fd)
        // A user name the host does not accept makes the start fail and leaves the engine idle.
        assertTrue(engine.startWithLock(profile("no")) is TunStartFailure)
        assertTrue(engine.stateFlow.value.isIdle)

        assertEquals(TunStartSuccess, engine.startWithLock(profile(paired.username)))
        assertEquals(TunnelRunning, engine.stateFlow.value)
        val counters = withTimeout(5_000) { engine.eventFlow.first { it.uploadedBytes > 0 } }
        // Exactly one upload of 1400 bytes, the whole file, and nothing downloaded.
        assertEquals(listOf(1L, 1400L, 0L, 0L), listOf(counters.uploadedPackets, counters.uploadedBytes, counters.downloadedPackets, counters.downloadedBytes))
        assertEquals(TunResultSuccess, engine.stopWithLock())
        // A stop that was asked for returns the state to idle.
        assertEquals(TunnelIdle, engine.stateFlow.value)

        assertEquals(TunStartSuccess, engine.startWithLock(profile(paired.username)))
        HevNative.nativeStop(3) // the engine of the third start ends by itself
        // An exit the engine was not asked for shows as TunnelStopped with its exit code, here 0,
        // rather than as idle.
        assertEquals(TunnelStopped(0), withTimeout(5_000) { engine.stateFlow.first { it != TunnelRunning } })
    }

    private companion object {
        const val HOST = "10.77.0.1"
    }
}
