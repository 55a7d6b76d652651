/*
 * Robolectric tests of the control plane against a local ControlServer, which records each request
 * as "METHOD /path" and lets a test change its signing key, expiry, variant, notices and update
 * policy. Each test builds ControlManagers through manager(), aimed at the server's base URL with
 * the app's own policy key and variant, and drives them with sync(), a blocking refresh. The tests
 * check the requests sent, the state the manager publishes, the preferences and token store it
 * writes, and the jobs and notifications it posts.
 */
package app.control

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import com.lanbeno.client.LanbeNoClientApplication
import com.lanbeno.client.R
import com.lanbeno.core.common.control.DeeNovaControlJobService
import device.AndroidKeyStoreProvider
import kotlinx.coroutines.runBlocking
import main.AppGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ControlServer

@RunWith(RobolectricTestRunner::class)
class ControlPlaneTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access fetches the preferences again; it is the same file that the job
     * service reads.
     */
    private val prefs get() = app.getSharedPreferences("deenova_control_v1", 0)
    private lateinit var server: ControlServer

    @Before
    fun start() {
        AndroidKeyStoreProvider.install()
        // Each test gets a fresh server, so recorded requests and changed settings do not carry
        // over between tests.
        server = ControlServer()
    }

    @After
    fun stop() = server.close()

    /**
     * The defaults are the app's policy key and version code 1; the forced-update test overrides
     * both.
     */
    private fun manager(key: String = app.getString(R.string.control_policy_public_key), versionCode: Long = 1) = ControlManager(
        app, DeeNovaControlConfiguration(server.baseUrl, key, app.getString(R.string.control_variant), "LanbeNo", "1.0", versionCode),
    )

    /**
     * The "connected" argument is what the heartbeat report carries as connectionState.
     */
    private fun ControlManager.sync() = runBlocking { refresh("connected") }

    private val ControlManager.current get() = state.value as DeeNovaControlState

    @Test
    fun consentIsStoredPublishedAndFollowedByTheJob() {
        // This uses the process's own AppGraph manager rather than manager(), so the scheduled job
        // is the app's real one.
        val control = ((app as LanbeNoClientApplication).generatedComponent() as AppGraph).controlManager
        val jobs = app.getSystemService(JobScheduler::class.java)!!
        control.scheduleJob()
        // Before consent, scheduleJob leaves nothing pending.
        assertTrue(jobs.allPendingJobs.isEmpty())
        control.setConsent(TelemetryConsent.ACCEPTED)
        assertEquals(TelemetryConsent.ACCEPTED, control.current.consent)
        // A second manager reads the same consent back, so it is persisted and not only held in
        // memory.
        assertEquals(TelemetryConsent.ACCEPTED, manager().readConsent())
        // single() fails on zero or several jobs, so accepting consent must leave exactly one.
        val job = jobs.allPendingJobs.single()
        assertEquals(0xDEE120, job.id)
        assertEquals(DeeNovaControlJobService::class.java.name, job.service.className)
    }

    @Test
    fun enrollsThenSendsHeartbeatsWithConsent() {
        val control = manager()
        control.setConsent(TelemetryConsent.ACCEPTED)
        control.sync()
        assertEquals(listOf("POST /enroll"), server.requests)
        assertNotNull(control.readInstallationToken())
        control.sync()
        // The first consented sync only enrolls, and the next one sends a heartbeat with the
        // stored token.
        assertEquals(listOf("POST /enroll", "POST /heartbeat"), server.requests)
        assertEquals("connected", server.reports.last()["connectionState"].toString().trim('"'))
        assertEquals("blue", control.current.policy!!.variant)
        assertNull(control.current.error)
        assertFalse(control.current.syncing)
    }

    @Test
    fun rejectedTokenOrTakenIdEnrollsAgain() {
        val control = manager()
        control.setConsent(TelemetryConsent.ACCEPTED)
        control.sync()
        server.revokeTokens()
        control.sync()
        // After the server revokes tokens, the rejected heartbeat is followed by a new enrollment
        // within the same sync.
        assertEquals(listOf("POST /enroll", "POST /heartbeat", "POST /enroll"), server.requests)
        // the token is lost on the device while the server still knows its installation id
        val installationId = prefs.getString("installation_id", null)
        control.tokenStore.remove("deenova.control.installation_token.v1")
        server.requests.clear()
        control.sync()
        // Two enrollments in one sync: the first, under the old installation id, does not succeed,
        // and the manager retries under a new id, as the next assertion shows.
        assertEquals(listOf("POST /enroll", "POST /enroll"), server.requests)
        assertNotEquals(installationId, prefs.getString("installation_id", null))
        assertNull(control.current.error)
    }

    @Test
    fun withoutConsentOnlyThePublicPolicyIsFetchedAndAnEnrollmentIsDropped() {
        val control = manager()
        control.sync()
        // Without consent, the only request is the public policy for the configured variant.
        assertEquals(listOf("GET /control?variant=blue"), server.requests)
        assertEquals("blue", control.current.policy!!.variant)
        control.setConsent(TelemetryConsent.ACCEPTED)
        control.sync()
        control.setConsent(TelemetryConsent.DECLINED)
        server.requests.clear()
        control.sync()
        // Declining after enrolling makes the next sync unenroll and drop the token before it
        // fetches the public policy.
        assertEquals(listOf("POST /unenroll", "GET /control?variant=blue"), server.requests)
        assertNull(control.readInstallationToken())
        // The declined sync adds no report, so only the one sent while consent was on is recorded.
        assertEquals(1, server.reports.size)
    }

    @Test
    fun refusedEnvelopesLeaveThePolicyAsItWas() {
        val control = manager()
        control.sync()
        val before = control.current
        val cached = prefs.getString("cached_control_envelope", null)
        fun refused(reason: String) {
            control.sync()
            assertEquals(reason, control.current.error)
            assertEquals(before.policy, control.current.policy)
            assertEquals(before.lastSyncEpochSeconds, control.current.lastSyncEpochSeconds)
            // A refused envelope changes only the error, and leaves the policy, the last sync time
            // and the cached envelope as they were.
            assertEquals(cached, prefs.getString("cached_control_envelope", null))
        }
        // Each fault is set alone and undone before the next: a foreign signing key, a validity
        // already 60 s past, then a variant other than the configured blue.
        server.signingKey = ControlServer.otherKey()
        refused("SIGNATURE_INVALID")
        server.signingKey = ControlServer.TEST_KEY
        server.validForSeconds = -60
        refused("EXPIRED")
        server.validForSeconds = 3600
        server.variant = "green"
        refused("VARIANT_MISMATCH")
    }

    @Test
    fun theNewestNoticeReachesTheStateOnce() {
        // The permission is granted so that the manager is allowed to post the notice as a
        // notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        server.notices += ControlServer.Notice(5, "Older", "An older notice")
        server.notices += ControlServer.Notice(7, "Maintenance", "The service pauses tonight.", "critical")
        val control = manager()
        control.sync()
        // Of notices 5 and 7, only the newer one, 7, becomes the unread notice.
        assertEquals(7L, control.current.unreadNotice!!.id)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(1, notifications.size())
        assertEquals("Maintenance", notifications.getNotification(51007).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        control.sync()
        assertNull(control.current.unreadNotice)
        // A second sync clears the unread notice and posts nothing new.
        assertEquals(1, notifications.size())
    }

    @Test
    fun aForcedUpdateIsMandatoryBelowTheMinimumAndRestoredAtTheNextStart() {
        server.forceUpdate = true
        server.minimumVersionCode = 2
        val control = manager()
        control.sync()
        // Version code 1 is below the server's minimum of 2, so the update is mandatory.
        assertTrue(control.current.mandatoryUpdate)
        // A new manager restores the policy and the mandatory flag from the cached envelope
        // without syncing.
        val restored = manager().current
        assertEquals(control.current.policy, restored.policy)
        assertTrue(restored.mandatoryUpdate)
        // A version code equal to the minimum is not mandatory.
        assertFalse(manager(versionCode = 2).current.mandatoryUpdate)
        // the cached envelope is checked again: under another key nothing is restored
        val otherKey = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE0j7WrkIcE8LLJqtdGSvIrqGs/EfypCy8Q+S0fCSye2hrDDIco7/8wnPr3beRIoNREFc+MvY5DvNjW5BkFZrLPg=="
        // The cached envelope is checked against the configured key, so a different key restores
        // no policy.
        assertNull(manager(key = otherKey).current.policy)
    }

    @Test
    fun theJobServiceRunsARefresh() {
        // Building a manager is what leaves the config_* preferences aimed at the test server, and
        // the job service reads nothing else.
        manager()
        val service = Robolectric.setupService(DeeNovaControlJobService::class.java)
        // Null params are only handed back to jobFinished, and true means the refresh is still
        // running on the job's thread.
        assertTrue(service.onStartJob(null))
        val deadline = System.currentTimeMillis() + 10_000
        // This polls every 20 ms, for at most 10 s, until the job's thread has called jobFinished.
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // With no consent given, the job's refresh fetches only the public policy and caches its
        // envelope.
        assertEquals(listOf("GET /control?variant=blue"), server.requests)
        assertNotNull(prefs.getString("cached_control_envelope", null))
    }
}
