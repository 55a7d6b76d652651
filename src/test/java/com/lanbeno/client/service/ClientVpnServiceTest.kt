/*
 * Robolectric tests that run ClientVpnService through start intents, then poll the shared runtime
 * state for RUNNING, ERROR or a self-stop, and check the engine, the TLS bridge and the TUN
 * configuration that TunDevice recorded. Before each test a PairedHost opens at HOST and its JSON
 * profile is imported, so the host holds this device's SOCKS5 login. The disconnect policy is
 * reset to BLOCK, and the service is created without a start. After each test the engine is
 * stopped, the service destroyed and the host closed. Wi-Fi changes reach the service by calling
 * its registered WifiLinkCallback directly.
 */
package com.lanbeno.client.service

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.LinkProperties
import android.net.Network
import android.net.RouteInfo
import app.net.socks.Progress
import app.net.socks.Stalled
import app.net.socks.TunPathSample
import app.pairing.DnsMode
import app.pairing.DnsServers
import app.pairing.NetworkPolicyAction
import app.pairing.PairedHostProfile
import app.pairing.PowerMode
import app.pairing.ProxyScope
import app.proxy.ClientPreferences
import app.runtime.ServiceState
import app.runtime.ServiceStatus
import app.vpn.client.TunPathWatch
import app.vpn.client.healthCheckTask
import com.lanbeno.client.LanbeNoClientApplication
import com.lanbeno.client.R
import com.lanbeno.client.tunnel.HevNative
import device.AndroidKeyStoreProvider
import device.TunDevice
import host.PairedHost
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import main.AppGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import pairing.lookupProfile
import wifi.WifiLinkCallback

/**
 * The VPN service driven as the system drives it, with the stand-in host at 10.77.0.1 (a loopback
 * address inside build/test.sh's namespace), the stand-in engine and the device's TUN.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunDevice::class])
class ClientVpnServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val graph = (app as LanbeNoClientApplication).generatedComponent() as AppGraph
    private lateinit var host: PairedHost
    private lateinit var paired: PairedHostProfile
    private lateinit var controller: ServiceController<ClientVpnService>
    private val service get() = controller.get()
    /**
     * Each start gets a new, increasing id, as the system gives one per start request.
     */
    private var startId = 0

    @Before
    fun pair() {
        AndroidKeyStoreProvider.install()
        host = PairedHost(HOST)
        // The profile is valid for 300_000 ms, so its session can be taken for five minutes; this
        // pairing is what lets the host accept the device's SOCKS5 login later.
        paired = runBlocking { graph.pairingRepository.lookupProfile(host.profileJson("CERTIFICATE_SHA256", 300_000), "Pixel test") }
        disconnectBehavior(NetworkPolicyAction.BLOCK)
        // create() runs only onCreate; nothing connects until a test sends a start command.
        controller = Robolectric.buildService(ClientVpnService::class.java).create()
    }

    @After
    fun stop() {
        // HevNative keeps one running engine and answers a second nativeStart with -1, so the
        // engine is stopped here; a later start then does not meet one left running.
        runBlocking { graph.engine.stopWithLock() }
        controller.destroy()
        host.close()
    }

    private fun command(action: String) {
        // Each command is a fresh intent that carries only an action, delivered through
        // onStartCommand with flags 0.
        controller.withIntent(Intent(app, ClientVpnService::class.java).setAction(action)).startCommand(0, ++startId)
    }

    /** The default settings with [behavior] on a lost connection (the settings' store outlives a test). */
    private fun disconnectBehavior(behavior: NetworkPolicyAction) = runBlocking {
        graph.clientPreferencesRepository.saveClientPreferences(
            ClientPreferences(ProxyScope.ALL_APPLICATIONS, emptySet<String>(), behavior, true, 1400, PowerMode.BALANCED, true, DnsMode.AUTOMATIC, DnsServers.DOH_SERVERS),
        )
    }

    private fun await(what: String, condition: (ServiceState) -> Boolean): ServiceState {
        // Polls every 20 ms for up to 20 s; on timeout, check fails with the last state in its
        // message, as in "No RUNNING: …".
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition(graph.runtime.state.value)) {
            check(System.currentTimeMillis() < deadline) { "No $what: ${graph.runtime.state.value}" }
            Thread.sleep(20)
        }
        return graph.runtime.state.value
    }

    /**
     * Looked up anew on each use, after create registered it; single() fails if the service
     * registered no WifiLinkCallback or more than one.
     */
    private val wifi get() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .networkCallbacks.filterIsInstance<WifiLinkCallback>().single()

    /** A Wi-Fi network with a private default gateway, as the system reports it; the service's path. */
    private fun wifiPath(gateway: String = "10.77.0.254"): Network {
        // android.net.Network compares by its id, so every call gives a network equal to the
        // first; a second call reports the same Wi-Fi network with new link properties.
        val network = ShadowNetwork.newInstance(100)
        val link = LinkProperties().apply { interfaceName = "wlan0"; addRoute(RouteInfo(IpPrefix("0.0.0.0/0"), InetAddress.getByName(gateway), "wlan0")) }
        wifi.onLinkPropertiesChanged(network, link)
        while (service.endpointState.path?.network != network) Thread.sleep(10)
        return network
    }

    private fun connected() = await("RUNNING") { it.status == ServiceStatus.RUNNING }

    /**
     * A stop counts only when the status is IDLE and the service has also called stopSelf.
     */
    private fun stopped() = await("stop") { it.status == ServiceStatus.IDLE && shadowOf(service).isStoppedBySelf }

    @Test
    fun connectEndsRunningThroughTheBridgeAndDisconnectStopsTheService() {
        command(CONNECT)
        val running = connected()
        assertTrue(HevNative.nativeIsRunning())
        assertTrue(service.tlsBridge!!.state.value.listening)
        assertEquals("$HOST:${paired.port}", running.endpoint)
        // 1500 is the MTU of a first connect; the stall test below shows the step down to 1400.
        assertEquals(1500, running.mtu)
        assertEquals(app.getString(R.string.status_protected), running.serverLabel)
        // the TUN as the routing settings ask: every route, the engine's address and mapped DNS server
        val tun = TunDevice.config
        assertEquals(listOf("0.0.0.0/0"), tun.routes.map { it.destination.toString() })
        assertEquals(listOf("198.18.0.1/32"), tun.addresses.map { it.toString() })
        assertEquals(listOf("198.18.0.2"), tun.dnsServers)
        // what the apps send into the TUN reaches the engine, and its counters the state
        TunDevice.appSide.fileDescriptor.let { java.io.FileOutputStream(it).write(ByteArray(60)) }
        await("traffic") { it.traffic.startedAtMillis != null && it.traffic.uploadedPackets > 0 }

        command(DISCONNECT)
        assertEquals(app.getString(R.string.vpn_disconnected), stopped().statusMessage)
        assertFalse(HevNative.nativeIsRunning())
        // Disconnect drops the TLS bridge as well as the engine.
        assertFalse(service.tlsBridge != null)
    }

    @Test
    fun aHostRefusingTheLoginEndsInErrorWithTheAuthenticationMessageAndRetryConnects() {
        // Without this username in logins, the host answers the SOCKS5 login with 01 01, a refused
        // login, which must end in ERROR with no engine running.
        host.logins.remove(paired.username)
        command(CONNECT)
        val failed = await("ERROR") { it.status == ServiceStatus.ERROR }
        assertEquals(app.getString(R.string.error_connection_identity_changed), failed.statusMessage)
        assertFalse(HevNative.nativeIsRunning())

        // Putting the same credential back lets RETRY connect without pairing again.
        host.logins[paired.username] = paired.sessionCredential
        command(RETRY)
        connected()
        assertTrue(HevNative.nativeIsRunning())
    }

    @Test
    fun anEngineExitingUnaskedLeadsToARecoveryAttempt() {
        wifiPath() // recovery needs a Wi-Fi path
        command(CONNECT)
        connected()
        HevNative.nativeStop(1) // the first engine of this app's controller ends by itself
        await("recovery") { "Bounded native recovery attempt 1" in it.logs && it.status == ServiceStatus.RUNNING }
        assertTrue(HevNative.nativeIsRunning())
        assertEquals(1, graph.runtime.state.value.reconnectAttempt)
    }

    @Test
    fun aWifiGatewayChangeUnderBlockRecoversByItselfWithANewBridge() {
        wifiPath()
        command(CONNECT)
        connected()
        // Kept so the identity check below proves that recovery built a new bridge object, not
        // merely that one exists.
        val bridge = service.tlsBridge
        wifiPath("10.77.0.253") // the same network, another gateway
        await("recovery") { "Bounded native recovery attempt 1" in it.logs && it.status == ServiceStatus.RUNNING }
        assertTrue(service.tlsBridge != null && service.tlsBridge !== bridge)
    }

    @Test
    fun aLostWifiPathWithTheNetworkToRestoreStopsTheVpn() {
        // With RESTORE_NETWORK in force, losing the Wi-Fi path must stop the service instead of
        // recovering it.
        disconnectBehavior(NetworkPolicyAction.RESTORE_NETWORK)
        val network = wifiPath()
        command(CONNECT)
        connected()
        // the host's sockets went over the Wi-Fi path
        assertTrue(shadowOf(network).boundSocketCount() > 0)

        wifi.onLost(network)
        stopped()
        assertFalse(HevNative.nativeIsRunning())
    }

    @Test
    fun theHealthCheckProbesTheHostThroughTheBridge() {
        command(CONNECT)
        connected()
        val config = service.currentConfig!!
        // With the login gone, the probe's SOCKS5 authentication is refused; the health check logs
        // that and the state turns to ERROR.
        host.logins.remove(paired.username)
        // the check's 20 s wait passes on a virtual clock; its probe goes through the bridge to the host
        runTest { healthCheckTask(service.localSocksPort, paired, service, config) }
        assertTrue("Periodic SOCKS authentication health check was rejected" in graph.runtime.state.value.logs)
        val failed = await("ERROR") { it.status == ServiceStatus.ERROR }
        assertEquals(app.getString(R.string.error_connection_identity_changed), failed.statusMessage)
    }

    @Test
    fun aTunPathStallFallsBackToTheNextMtu() {
        // the watch: packets going up for 15 s with nothing coming down is a stall; anything down ends it
        val watch = TunPathWatch()
        assertNull(watch.observe(TunPathSample(0, 0, 0, 0, 0)))
        assertNull(watch.observe(TunPathSample(5, 500, 0, 0, 1_000)))
        // At 10 000 ms the third and fourth numbers move for the first time, so something came
        // down: the watch reports Progress and measures from this sample.
        assertTrue(watch.observe(TunPathSample(9, 900, 1, 60, 10_000)) is Progress)
        // At 20 000 ms nothing more came down, but only 10 s have passed since the progress at 10
        // 000, under the 15 s limit, so the result is null.
        assertNull(watch.observe(TunPathSample(20, 2_000, 1, 60, 20_000)))
        // At 35 000 ms, 25 s have passed with nothing down; Stalled's numbers are the differences
        // from the progress sample: 35 000 − 10 000 = 25 000, 24 − 9 = 15 and 2 400 − 900 = 1 500.
        assertEquals(Stalled(25_000, 15, 1_500), watch.observe(TunPathSample(24, 2_400, 1, 60, 35_000)))

        disconnectBehavior(NetworkPolicyAction.RESTORE_NETWORK)
        command(CONNECT)
        assertEquals(1500, connected().mtu)
        // onTunPathStall is called directly; the result must be a new TUN at MTU 1400 with the
        // engine running again.
        service.onTunPathStall()
        await("MTU 1400") { it.status == ServiceStatus.RUNNING && it.mtu == 1400 }
        assertEquals(1400, TunDevice.config.mtu)
        assertTrue(HevNative.nativeIsRunning())
    }

    private companion object {
        const val HOST = "10.77.0.1"
        const val CONNECT = "com.lanbeno.client.action.CONNECT"
        const val DISCONNECT = "com.lanbeno.client.action.DISCONNECT"
        const val RETRY = "com.lanbeno.client.action.RETRY"
    }
}
