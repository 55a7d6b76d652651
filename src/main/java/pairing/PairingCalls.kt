package pairing

import app.net.socks.DnsProbe
import app.pairing.PairedHostProfile
import java.io.DataInputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.Socket

/** Imports a pairing profile (a `lanbeno://` URI or JSON) and pairs with its host. */
internal suspend fun PairingRepository.lookupProfile(raw: String, deviceName: String): PairedHostProfile =
    withContext(Dispatchers.IO, ProfileLookupCoroutine(raw, this, deviceName)) as PairedHostProfile

/** Pairs with the host at [host] by its six-digit [code]; [protector] prepares each socket. */
internal suspend fun PairingRepository.createPairing(host: String, code: String, deviceName: String, protector: (Socket) -> Unit): PairedHostProfile =
    withContext(Dispatchers.IO, PairingClient(code, host, this, deviceName, protector)) as PairedHostProfile

/**
 * The diagnostics' check of the paired [profile], outside the tunnel: whether the host answered
 * over TLS pinned to its certificate, whether its SOCKS5 server took the device's login (RFC 1929),
 * why not ([failure]), and the tunnel's DNS and TCP probes ([DnsProbe]).
 */
class ProxyTestResult(
    val hostReached: Boolean,
    val authenticated: Boolean,
    val failure: PairingFailure?,
    val dnsProbe: Result<String>,
    val tcpProbe: Result<String>,
)

internal suspend fun PairingRepository.testProxy(profile: PairedHostProfile): ProxyTestResult = withContext(Dispatchers.IO) {
    var reached = false
    val failure = try {
        PinnedSocketFactory.connectPinned(profile.host, profile.port, profile.tlsPinType, profile.certificateFingerprint, readTimeout = 8000).use { socket ->
            reached = true
            val output = socket.outputStream
            val input = DataInputStream(socket.inputStream)
            fun reply() = ByteArray(2).also { input.readFully(it) }
            output.write(byteArrayOf(5, 1, 2))
            output.flush()
            if (!reply().contentEquals(byteArrayOf(5, 2))) return@use PairingFailure.FULL
            val user = profile.username.toByteArray()
            val password = profile.sessionCredential.toByteArray()
            // Lengths over 255 cannot be sent in the login's one-byte fields
            if (user.size > 255 || password.size > 255) return@use PairingFailure.NAME
            output.write(byteArrayOf(1, user.size.toByte()) + user + byteArrayOf(password.size.toByte()) + password)
            output.flush()
            if (reply().contentEquals(byteArrayOf(1, 0))) null else PairingFailure.FULL
        }
    } catch (e: CertificatePinException) {
        PairingFailure.DISPLAY_NAME
    } catch (e: IOException) {
        if (reached) PairingFailure.LINKED_PROFILE else PairingFailure.INVALID
    }
    val address = runCatching { DnsProbe.probe() }
    ProxyTestResult(reached, reached && failure == null, failure, address.map { "example.com → ${it.hostAddress}" }, address.map { "${it.hostAddress}:443" })
}
