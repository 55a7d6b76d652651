/*
 * Robolectric tests that pair the app's PairingRepository with a PairedHost at HOST, by six-digit
 * code and by imported URI and JSON profiles. They check both sides: the DeviceStore's paired
 * state and device id, and the device ids the host recorded. Each test installs
 * AndroidKeyStoreProvider, opens a new host and closes it afterwards.
 */
package pairing

import app.device.DeviceStore
import app.pairing.FingerprintType
import app.proxy.EncryptedSecretStore
import com.lanbeno.client.LanbeNoClientApplication
import device.AndroidKeyStoreProvider
import host.PairedHost
import kotlinx.coroutines.runBlocking
import main.AppGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Pairing with the stand-in host at 10.77.0.1, a loopback address inside build/test.sh's namespace. */
@RunWith(RobolectricTestRunner::class)
class PairingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val graph = (app as LanbeNoClientApplication).generatedComponent() as AppGraph
    private val store get() = graph.deviceStore
    private lateinit var host: PairedHost

    @Before
    fun startHost() {
        AndroidKeyStoreProvider.install()
        host = PairedHost(HOST)
    }

    @After
    fun stopHost() = host.close()

    private fun pairWithCode(code: String) = runBlocking { graph.pairingRepository.createPairing(HOST, code, "Pixel test") {} }

    private fun import(profile: String) = runBlocking { graph.pairingRepository.lookupProfile(profile, " Pixel test ") }

    @Test
    fun pairingByCodeEndsWithTheHostStored() {
        // A code such as 042137 is sent as 042-137, and pairing must still succeed with the
        // dashes.
        val paired = pairWithCode(host.code.chunked(3).joinToString("-"))
        assertEquals(paired, store.pairingState.value)
        assertEquals(HOST, paired.host)
        assertEquals(host.pin(false), paired.certificateFingerprint)
        assertEquals(listOf(store.deviceId), host.pairedDevices)
    }

    @Test
    fun aWrongCodeIsRefusedWithTheAttemptsLeft() {
        // The next code, wrapping 999999 to 000000 and padded to six digits, so it never equals
        // the host's code.
        val wrong = ((host.code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        val refused = assertThrows(PairingCodeRejectedException::class.java) { pairWithCode(wrong) }
        // 4 and 1000 are the host's answer to a first wrong code: attempts go from 5 to 4, and the
        // wait is 1000 × (5 − 4) ms.
        assertEquals(4, refused.codeLow)
        assertEquals(1000, refused.codeHigh)
        assertNull(store.pairingState.value)
    }

    @Test
    fun aUriProfileAndAJsonProfileEachEndWithTheHostStored() {
        val fromUri = import(host.profileUri("SPKI_SHA256", 300_000))
        assertEquals(FingerprintType.SPKI_SHA256, fromUri.tlsPinType)
        assertEquals(host.pin(true), fromUri.certificateFingerprint)
        assertEquals(fromUri, store.pairingState.value)
        val fromJson = import(host.profileJson("CERTIFICATE_SHA256", 300_000))
        assertEquals(FingerprintType.CERTIFICATE_SHA256, fromJson.tlsPinType)
        assertEquals(fromJson, store.pairingState.value)
        // Each import pairs again with the same device id, so the host lists that id twice.
        assertEquals(listOf(store.deviceId, store.deviceId), host.pairedDevices)
    }

    @Test
    fun aWrongPinAnExpiredProfileAndAPublicAddressAreRefused() {
        val pin = host.pin(false)
        // Reversing keeps a 64-hex pin's length and characters but changes its value, so the
        // fingerprint check must refuse it.
        val wrongPin = host.profileUri("CERTIFICATE_SHA256", 300_000).replace(pin, pin.reversed())
        assertRefused(wrongPin, "Host certificate fingerprint mismatch")
        // A validity of −1 000 ms puts expiresAt a second in the past.
        assertRefused(host.profileUri("CERTIFICATE_SHA256", -1_000), "Pairing profile has expired")
        assertRefused(host.profileJson("CERTIFICATE_SHA256", 300_000).replace(HOST, "203.0.113.7"), "Host must be a private IPv4 address")
        assertNull(store.pairingState.value)
        assertEquals(emptyList<String>(), host.pairedDevices)
    }

    private fun assertRefused(profile: String, message: String) {
        val error = assertThrows(Exception::class.java) { import(profile) }
        // The expected message may sit on a cause deeper in the chain, so every cause is searched;
        // error.toString() is the failure text.
        assertTrue(error.toString(), generateSequence<Throwable>(error) { it.cause }.any { it.message == message })
    }

    @Test
    fun theStoredHostAndDeviceIdSurviveANewDeviceStore() {
        val paired = import(host.profileJson("SPKI_SHA256", 300_000))
        // A second DeviceStore over a new EncryptedSecretStore must read back what the first one
        // persisted.
        val reopened = DeviceStore(EncryptedSecretStore(app))
        assertEquals(paired, reopened.pairingState.value)
        assertEquals(store.deviceId, reopened.deviceId)
    }

    private companion object {
        const val HOST = "10.77.0.1"
    }
}
