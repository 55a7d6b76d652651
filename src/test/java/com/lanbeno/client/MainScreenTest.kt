package com.lanbeno.client

import android.app.Activity
import android.app.job.JobScheduler
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.control.TelemetryConsent
import app.update.OtaUpdatePayload
import app.update.UpdateCheckError
import app.update.UpdateFailed
import app.update.UpdateReady
import app.pairing.FingerprintType
import app.pairing.NetworkPolicyAction
import app.pairing.PairedHostProfile
import app.pairing.PowerMode
import app.pairing.ProxyScope
import device.AndroidKeyStoreProvider
import host.PairedHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import main.AppGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import server.ControlServer
import ota.OtaUpdateServer
import ota.UpdateDevice
import app.runtime.ServiceState
import app.runtime.ServiceStatus
import wifi.WifiLinkCallback
import android.net.IpPrefix
import android.net.LinkProperties
import android.net.RouteInfo
import java.net.InetAddress
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import java.util.Locale

/**
 * The main screen's jobs, each driven through the screen's own controls with the stand-ins: the
 * paired host at 10.77.0.1 (a loopback address inside build/test.sh's network namespace) and the
 * control server on the app's configured port.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Computed on each read, so it returns whatever component the application holds at that
     * moment.
     */
    private val graph get() = (app as LanbeNoClientApplication).generatedComponent() as AppGraph
    /**
     * Created with each test instance and closed in tearDown. The requests, reports, notices and
     * update flags on it are what the screen's control-plane sync sees.
     */
    private val control = ControlServer(8787)
    private val hosts = mutableListOf<PairedHost>()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        // Without this exemption the start-up battery prompt would cover the screen in every test.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    @After
    fun tearDown() {
        // Screens close first, which dismisses their dialogs and destroys their activities; the
        // control server and hosts close after that.
        screens.forEach { it.close() }
        control.close()
        hosts.forEach { it.close() }
    }

    /**
     * Each host is recorded so that tearDown closes it even when the test fails partway.
     */
    private fun host() = PairedHost(HOST).also { hosts += it }

    /** The usage-report question as answered before (no), so that its prompt stays away. */
    private fun answered() = app.getSharedPreferences("deenova_control_v1", 0).edit().putString("telemetry_consent", "DECLINED").commit()

    private val screens = mutableListOf<Screen>()

    /**
     * Each screen is recorded for tearDown; closing one that a test already closed returns early,
     * because its activity is destroyed.
     */
    private fun screen() = Screen().also { screens += it }

    private fun paired(): PairedHostProfile {
        // Saves a profile straight into the device store, skipping the pairing screens: port 1080,
        // a 64-character fingerprint ("ab" times 32), this device's id and a 48-character
        // credential (16 characters times 3).
        val profile = PairedHostProfile(2, "Office PC", HOST, 1080, "ab".repeat(32), graph.deviceStore.deviceId, "phone", "S3cretCredential".repeat(3), FingerprintType.CERTIFICATE_SHA256)
        graph.deviceStore.savePairedHost(profile)
        return profile
    }

    @Test
    fun theScreenShowsTheConnectionThePairedHostTheSettingsAndTheRows() {
        paired()
        // Setting the runtime state before the screen starts makes the error status and its
        // message appear on the first render.
        graph.runtime.state.value = ServiceState(status = ServiceStatus.ERROR, statusMessage = "The computer cannot be reached.")
        val screen = screen()
        // Waiting for the settings button first means the checks below run only after the whole
        // screen has been laid out.
        screen.waitForText("Save settings")
        for (text in listOf("Connection failed", "The computer cannot be reached.", "Paired with Office PC (10.77.0.1)", "All apps", "Block traffic", "Balanced", "Computer reachable", "IDLE", "Send usage reports?")) {
            assertTrue(text, screen.shows(text))
        }
        // Left edge of the node whose texts include the app name in the US locale; this is the
        // baseline for the layout-direction checks.
        val left = screen.nodes().first { "LanbeNo" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }.boundsInRoot.left
        // Closed now because only a newly created activity picks up the locale set next.
        screen.close()
        // Arabic reads right to left, German left to right as English does
        Locale.setDefault(Locale.forLanguageTag("ar"))
        try {
            val arabic = screen()
            val right = arabic.nodes().first { "LanbeNo" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }.boundsInRoot.left
            // In a right-to-left layout the title moves right, so its left edge must be greater
            // than in English.
            assertTrue("$left < $right", left < right)
            arabic.close()
            Locale.setDefault(Locale.GERMAN)
            val german = screen()
            // A left-to-right language must place the title exactly where English does.
            assertEquals(left, german.nodes().first { "LanbeNo" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }.boundsInRoot.left)
        } finally {
            // The default locale is process-wide; restoring US keeps later tests, which look for
            // English texts, from running in Arabic or German.
            Locale.setDefault(Locale.US)
        }
    }

    @Test
    fun aScannedOrPastedProfileIsImported() {
        val host = host()
        val screen = screen()
        // A URI with the right scheme but no profile data must be rejected with the
        // invalid-profile message.
        screen.type("Pairing profile", "lanbeno://connect?nothing")
        screen.click("Import profile")
        screen.waitForText("This pairing profile is not valid.")

        screen.click("Scan QR code")
        val scan = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        // Answers the scan activity with RESULT_OK and a SCAN_RESULT extra holding the host's
        // profile URI, as a scanner app returns it.
        shadowOf(screen.activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", host.profileUri("SPKI_SHA256", 300_000)))
        screen.waitForText("Paired. You can connect now.")
        // Only the address in parentheses is checked; the name part of the paired line comes from
        // the host.
        assertTrue(screen.texts().any { it.startsWith("Paired with ") && it.endsWith("($HOST)") })
    }

    @Test
    fun pairingByCodeGoesToTheWifiGatewayAndTellsTheAttemptsLeft() {
        val host = host()
        val screen = screen()
        screen.type("Six-digit code", "123456")
        screen.click("Pair")
        // Without a Wi-Fi link whose default route leads to the computer, pairing by code stops at
        // this hint.
        assertTrue(screen.shows("Connect to the computer's Wi-Fi network to pair by code."))
        // The screen must have registered exactly one WifiLinkCallback; single() fails on none or
        // on more than one.
        val wifi = shadowOf(app.getSystemService(ConnectivityManager::class.java)!!).networkCallbacks.filterIsInstance<WifiLinkCallback>().single()
        wifi.onLinkPropertiesChanged(ShadowNetwork.newInstance(100), LinkProperties().apply { interfaceName = "wlan0"; addRoute(RouteInfo(IpPrefix("0.0.0.0/0"), InetAddress.getByName(HOST), "wlan0")) })
        // Sends a wrong code one above the host's, wrapped to six digits. For example, 999999
        // gives 0 and then 000000, so the code always differs from the right one.
        screen.type("Six-digit code", ((host.code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        screen.click("Pair")
        // The first wrong attempt leaves 4 attempts and imposes a one-second wait.
        screen.waitForText("Wrong code. 4 attempts left; try again in 1 seconds.")
        // Waits out that second in real time before the right code is sent.
        Thread.sleep(1_000)
        screen.type("Six-digit code", host.code)
        screen.click("Pair")
        screen.waitForText("Paired. You can connect now.")
        // The stored pairing state, not only the screen text, must name the host.
        assertEquals(HOST, (graph.deviceStore.pairingState.value as PairedHostProfile).host)
    }

    @Test
    fun connectAsksForTheHostThenTheConsentThenStartsTheServiceWhichDisconnectAndRetryDriveToo() {
        val screen = screen()
        screen.click("Connect")
        screen.waitForText("Pair with a computer first.")
        // With no paired host, Connect shows the message and starts no service.
        assertNull(shadowOf(app).nextStartedService)

        paired()
        screen.click("Connect")
        screen.waitForText("Allow the VPN connection to continue.")
        // Connect has started the VPN consent activity for a result. Setting prepare to return
        // null means consent counts as granted when the result arrives.
        val consent = shadowOf(screen.activity).nextStartedActivityForResult
        ShadowVpnService.setPrepareResult(null)
        shadowOf(screen.activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        // Lets the result handling run on the main looper before the started service is read.
        screen.idle()
        val connect = shadowOf(app).nextStartedService
        assertEquals("com.lanbeno.client.action.CONNECT", connect.action)
        assertTrue(connect.getBooleanExtra("com.lanbeno.client.extra.STARTED_BY_APP", false))
        assertEquals("com.lanbeno.client.service.ClientVpnService", connect.component!!.className)

        // Each call to nextStartedService consumes one intent, so each assertion sees the intent
        // from the click just before it.
        screen.click("Disconnect")
        assertEquals("com.lanbeno.client.action.DISCONNECT", shadowOf(app).nextStartedService.action)
        screen.click("Retry")
        assertEquals("com.lanbeno.client.action.RETRY", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun theSettingsAreSavedOrTheirErrorShown() {
        val screen = screen()
        screen.waitForText("Save settings")
        screen.click("DNS only")
        // The empty entry between the commas and the repeated package are dropped, leaving two
        // packages.
        screen.type("Apps (package names, comma-separated)", "org.example.a, org.example.b,,org.example.a")
        screen.click("Restore the normal network")
        screen.click("High performance")
        // the stored settings outlive a test (the settings store is one per process)
        if (!screen.shows("MTU")) screen.click("Automatic MTU")
        // 1600 is refused with a "Failed requirement." message and nothing is saved; 1300 is then
        // accepted.
        screen.type("MTU", "1600")
        screen.click("Save settings")
        screen.waitForText("Failed requirement.")
        screen.type("MTU", "1300")
        screen.click("Save settings")
        screen.waitForText("Settings saved.")
        // Reads the persisted preferences back instead of relying on the saved message.
        val saved = runBlocking { graph.clientPreferencesRepository.preferenceStore.first() as app.proxy.ClientPreferences }
        assertEquals(ProxyScope.DNS_ONLY, saved.routingMode)
        assertEquals(setOf("org.example.a", "org.example.b"), saved.selectedPackages)
        assertEquals(NetworkPolicyAction.RESTORE_NETWORK, saved.disconnectBehavior)
        assertEquals(PowerMode.HIGH_PERFORMANCE, saved.performanceProfile)
        // Typing a manual MTU must leave automatic MTU off in storage.
        assertFalse(saved.automaticMtu)
        assertEquals(1300, saved.manualMtu)
    }

    @Test
    fun diagnosticsCheckThePairedHostUnlessAVpnRunsAndTheReportIsSharedSanitized() {
        val host = host()
        val screen = screen()
        screen.click("Run diagnostics")
        // Without a paired host, diagnostics stop at this message.
        assertTrue(screen.shows("Pair with a computer before running diagnostics."))
        // Pairs by pasting the same profile URI that a scan would return.
        screen.type("Pairing profile", host.profileUri("SPKI_SHA256", 300_000))
        screen.click("Import profile")
        screen.waitForText("Paired. You can connect now.")

        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        // Marks the active network as a VPN, which makes diagnostics refuse to run.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, vpn)
        screen.click("Run diagnostics")
        assertTrue(screen.shows("Disconnect the VPN before running diagnostics."))

        // Capabilities without the VPN transport let diagnostics run again.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // the DNS and TCP rows ask the computer itself, outside the tunnel
        host.names["example.com"] = HOST
        screen.click("Run diagnostics")
        screen.waitForText("The computer answered through the secure proxy.")
        // The filter keeps only status texts, so the four rows, in tree order, all pass and no
        // other label counts.
        assertEquals(listOf("PASS", "PASS", "PASS", "PASS"), screen.texts().filter { it in setOf("IDLE", "RUNNING", "PASS", "FAIL") })
        assertTrue(screen.shows("example.com → $HOST") && screen.shows("$HOST:443"))
        // Clearing the host's logins makes authentication fail and clearing its names makes the
        // DNS probe fail, so only the first row still passes.
        host.logins.clear()
        host.names.clear()
        screen.click("Run diagnostics")
        screen.waitForText("The computer refused the pairing.")
        assertEquals(listOf("PASS", "FAIL", "FAIL", "FAIL"), screen.texts().filter { it in setOf("IDLE", "RUNNING", "PASS", "FAIL") })

        screen.click("Share report")
        // Share report opens a chooser that wraps the actual send intent in EXTRA_INTENT.
        val chooser = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("LanbeNo diagnostic report", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val report = send.getStringExtra(Intent.EXTRA_TEXT)!!
        val profile = graph.deviceStore.pairingState.value as PairedHostProfile
        // The endpoint's last address octet is masked as x while the port is kept.
        assertTrue(report, report.contains("paired=true endpoint=10.77.0.x:${profile.port}"))
        assertTrue(report, report.contains("socksAuthentication=FAIL The computer refused the pairing."))
        assertTrue(report, report.contains("hostDnsProbe=FAIL NXDOMAIN"))
        // None of the credential, username, device id or full host address may appear in the
        // shared text.
        for (secret in listOf(profile.sessionCredential, profile.username, profile.deviceId, HOST)) assertFalse(report, report.contains(secret))
    }

    @Test
    fun alwaysOnSettingsOpenAndTheMessageClears() {
        val screen = screen()
        screen.click("Always-on VPN settings")
        // Opens the system VPN settings directly, with no dialog in between.
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(screen.activity).nextStartedActivity.action)
        screen.click("Connect")
        screen.waitForText("Pair with a computer first.")
        screen.click("Dismiss")
        // Dismiss removes the message from the screen.
        assertFalse(screen.shows("Pair with a computer first."))
    }

    @Test
    fun theStartSyncsTheControlPlaneAndAsksForConsentWhoseAnswerIsKeptAndScheduled() {
        val screen = screen()
        // The consent prompt is checked only after the start-up sync has reached the control
        // server.
        screen.waitFor("the first sync") { control.requests.isNotEmpty() }
        assertTrue(screen.shows("Send usage reports?"))
        screen.click("Allow")
        // Accepting leads to a report reaching the control server.
        screen.waitFor("the heartbeat") { control.reports.isNotEmpty() }
        assertEquals(TelemetryConsent.ACCEPTED, graph.controlManager.readConsent())
        assertFalse(screen.shows("Send usage reports?"))
        // Once the answer is stored, exactly one job is pending.
        assertEquals(1, app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.size)
    }

    @Test
    fun anAnsweredAppSchedulesItsJobAtStartAndShowsAControlNoticeUntilDismissed() {
        // An earlier answer keeps the consent prompt away, so the notice is the only dialog.
        answered()
        control.notices += ControlServer.Notice(7, "Maintenance tonight", "The service pauses at 22:00.")
        val screen = screen()
        screen.waitForText("Maintenance tonight")
        // The job is scheduled at start because consent was already answered.
        assertEquals(1, app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.size)
        screen.click("OK")
        assertFalse(screen.shows("Maintenance tonight"))
        // Dismissing the notice also clears it from the control state, not just from the screen.
        assertNull((graph.controlManager.state.value as app.control.DeeNovaControlState).unreadNotice)
    }

    @Test
    @Config(shadows = [UpdateDevice::class])
    fun anUpdateFoundAtStartIsDownloadedThenInstalledOrDismissed() {
        OtaUpdateServer(app.getString(R.string.ota_manifest_url)).use { ota ->
            ota.trustOnDevice()
            // Registers the installed package as signed with the key the server signs releases
            // with.
            UpdateDevice.installedSignedBy(app, ota.releaseSigner.encoded)
            val now = System.currentTimeMillis() / 1000
            // Publishes version 2, which the screen shows as version 2.0.
            ota.publish(app.packageName, 2, 10_000, now, now + 3600, null)
            // FileProvider keeps each authority's roots in a static map: drop the ones an earlier
            // test's application (another data directory) left there
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
            // Answering consent keeps its prompt from covering the update dialog.
            answered()
            val screen = screen()
            screen.waitForText("Version 2.0 is available.")
            screen.click("Download")
            screen.waitForText("Version 2.0 is ready to install.")
            screen.click("Install")
            // Without permission to request installs, the first Install opens the unknown-sources
            // settings instead.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(screen.activity).nextStartedActivity.action)
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            screen.click("Install")
            val install = shadowOf(screen.activity).nextStartedActivity
            assertEquals("android.intent.action.INSTALL_PACKAGE", install.action)
            // The downloaded file is named after the package and version code, under the
            // provider's updates path.
            assertEquals("content://com.lanbeno.client.update-files/updates/com.lanbeno.client-2.apk", install.data.toString())
            screen.click("Later")
            // Later hides the ready-to-install dialog.
            assertFalse(screen.shows("Version 2.0 is ready to install."))
        }
    }

    @Test
    fun aRequiredUpdateCannotBeDismissedAndChecksAtOnce() {
        control.forceUpdate = true
        control.latestVersionCode = 2
        // Equal latest and minimum versions together with forceUpdate make the update blocking, so
        // no Later button is offered.
        control.minimumVersionCode = 2
        answered()
        val screen = screen()
        screen.waitForText("Update required")
        assertTrue(screen.texts().toString(), screen.shows("Update to continue."))
        assertFalse(screen.shows("Later"))
        screen.click("Check now")
        // No update server is running yet, so the check fails with NETWORK.
        screen.waitForText("The update failed (NETWORK).")
        OtaUpdateServer(app.getString(R.string.ota_manifest_url)).use { ota ->
            ota.trustOnDevice()
            val now = System.currentTimeMillis() / 1000
            ota.publish(app.packageName, 2, 10_000, now, now + 3600, null)
            // With version 2 now published, the same button finds it.
            screen.click("Check now")
            screen.waitForText("Version 2.0 is available.")
            assertTrue(screen.shows("Download"))
        }
    }

    @Test
    fun installRefusesAnExpiredManifestAndSkipsAMissingFile() {
        val screen = screen()
        val state = graph.otaUpdateChecker.state
        val now = System.currentTimeMillis() / 1000
        // Builds an update state whose file does not exist; only the manifest's expiry varies
        // between the two cases.
        fun ready(expiresAt: Long) = UpdateReady(
            OtaUpdatePayload(1, app.packageName, 2, "2.0", 26, "https://127.0.0.1/a.apk", "0".repeat(64), 10, now - 60, expiresAt, "", ""),
            java.io.File(app.cacheDir, "lanbeno-updates/missing.apk"))
        // The manifest expired one second ago.
        state.value = ready(now - 1)
        MainActivity.launchUpdateInstall(screen.activity)
        // An expired manifest turns the state into a failure instead of starting an install.
        assertEquals(UpdateCheckError.EXPIRED_MANIFEST, (state.value as UpdateFailed).reason)
        val missing = ready(now + 3600)
        state.value = missing
        MainActivity.launchUpdateInstall(screen.activity)
        // A valid manifest whose file is missing starts nothing and leaves the state unchanged.
        assertNull(shadowOf(screen.activity).nextStartedActivity)
        assertEquals(missing, state.value)
    }

    @Test
    fun theStartUpPromptOpensTheBatterySettings() {
        // Clears the exemption that setUp set, so the prompt appears at start.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, false)
        val screen = screen()
        assertTrue(screen.shows("Keep the VPN running"))
        screen.click("Open settings")
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen.activity).nextStartedActivity.action)
        // Opening the settings also closes the prompt.
        assertFalse(screen.shows("Keep the VPN running"))
    }

    private companion object {
        /**
         * All paired hosts and profiles in these tests use this address.
         */
        const val HOST = "10.77.0.1"
    }
}
