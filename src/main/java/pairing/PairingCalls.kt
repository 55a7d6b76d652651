package pairing

import app.pairing.PairedHostProfile
import dns.DnsWire
import java.io.DataInputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.random.Random

/** Imports a pairing profile (a `lanbeno://` URI or JSON) and pairs with its host. */
internal suspend fun PairingRepository.lookupProfile(raw: String, deviceName: String): PairedHostProfile =
    withContext(Dispatchers.IO, ProfileLookupCoroutine(raw, this, deviceName)) as PairedHostProfile

/** Pairs with the host at [host] by its six-digit [code]; [protector] prepares each socket. */
internal suspend fun PairingRepository.createPairing(host: String, code: String, deviceName: String, protector: (Socket) -> Unit): PairedHostProfile =
    withContext(Dispatchers.IO, PairingClient(code, host, this, deviceName, protector)) as PairedHostProfile

/**
 * The diagnostics' check of the paired [profile], outside the tunnel: whether the host answered
 * over TLS pinned to its certificate, whether its SOCKS5 server took the device's login (RFC 1929),
 * why not ([failure]), and the probes straight to the host, outside the tunnel: its DNS server's
 * address for example.com ([dnsProbe]) and a TCP connection to that address on port 443 ([tcpProbe]).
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
    val address = runCatching { lookupDirect(profile.host) }
    val connected = address.mapCatching { Socket().use { socket -> socket.connect(InetSocketAddress(it, 443), 8000) }; it }
    ProxyTestResult(reached, reached && failure == null, failure, address.map { "example.com → ${it.hostAddress}" }, connected.map { "${it.hostAddress}:443" })
}

/**
 * Asks the DNS server of the computer at [host] (UDP port 53) for example.com's IPv4 address: an A
 * query, the reply read as MappedDnsLookup reads it, without waiting more than 5 s for it.
 */
private fun lookupDirect(host: String): Inet4Address {
    val id = Random.nextInt(65536)
    val query = byteArrayOf((id shr 8).toByte(), id.toByte(), 1, 0, 0, 1, 0, 0, 0, 0, 0, 0) +
        byteArrayOf(7) + "example".toByteArray() + byteArrayOf(3) + "com".toByteArray() + byteArrayOf(0, 0, 1, 0, 1)
    val response = ByteArray(1024)
    val length = DatagramSocket().use { socket ->
        socket.soTimeout = 5000
        socket.connect(InetAddress.getByName(host), 53)
        socket.send(DatagramPacket(query, query.size))
        DatagramPacket(response, response.size).also { socket.receive(it) }.length
    }
    val flags = if (length >= 12 && DnsWire.readUInt16(0, response) == id) DnsWire.readUInt16(2, response) else 0
    check(flags and 0x8000 != 0) { "No DNS reply to the query" }
    check(flags and 0xf != 3) { "NXDOMAIN: the computer's DNS has no example.com" }
    check(flags and 0xf == 0) { "DNS error ${flags and 0xf}" }
    var offset: Int? = 12
    repeat(DnsWire.readUInt16(4, response)) { offset = offset?.let { DnsWire.skipName(response, length, it) }?.plus(4) }
    repeat(DnsWire.readUInt16(6, response)) {
        val record = offset?.let { DnsWire.skipName(response, length, it) }?.takeIf { it + 10 <= length } ?: return@repeat
        val dataLength = DnsWire.readUInt16(record + 8, response)
        offset = (record + 10 + dataLength).takeIf { it <= length }
        if (offset != null && DnsWire.readUInt16(record, response) == 1 && DnsWire.readUInt16(record + 2, response) == 1 && dataLength == 4) {
            return InetAddress.getByAddress(response.copyOfRange(record + 10, record + 14)) as Inet4Address
        }
    }
    error("The computer's DNS gave no IPv4 address for example.com")
}
