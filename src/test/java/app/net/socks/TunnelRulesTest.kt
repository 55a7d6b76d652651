/*
 * Checks the decision rules behind the tunnel's recovery and one DNS probe. It covers how
 * MtuSelector steps through MTU candidates for a network-policy action, how ProxyErrorClassifier
 * maps an exception's cause chain to a FailureKind and works out retry delays, and which replies
 * MappedDnsLookup accepts. The DNS test runs a one-shot UDP responder on loopback in a daemon
 * thread. It sends the probe's socket there by overriding connect, so the probe's own send and
 * receive path runs without the engine's resolver.
 */
package app.net.socks

import app.pairing.NetworkPolicyAction
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.security.cert.CertificateException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLProtocolException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import kotlin.concurrent.thread
import org.junit.Test
import pairing.CertificatePinException
import pairing.PairingException

/** The rules the service's recovery rests on: the MTU fallback and the failure kinds. */
class TunnelRulesTest {
    /**
     * The selector's own candidate list, so the indexes and MTUs expected below must follow its
     * contents.
     */
    private val mtus = MtuSelector.mtuCandidates

    @Test
    fun mtuDecisions() {
        assertEquals(StallDecision, MtuSelector.decide(NetworkPolicyAction.BLOCK, mtus, 0, true))
        assertEquals(RetainTun, MtuSelector.decide(NetworkPolicyAction.BLOCK, mtus, 2, false))
        // On RESTORE_NETWORK the next index is the current one plus one, whatever the boolean.
        // Index 0 steps to 1 with an MTU of 1400, and index 2 steps to 3 with 1280.
        assertEquals(Reestablish(1, 1400), MtuSelector.decide(NetworkPolicyAction.RESTORE_NETWORK, mtus, 0, false))
        assertEquals(Reestablish(3, 1280), MtuSelector.decide(NetworkPolicyAction.RESTORE_NETWORK, mtus, 2, true))
        // Index 3 is expected to be the last candidate, so no step is left from it.
        assertEquals(MtuExhausted, MtuSelector.decide(NetworkPolicyAction.RESTORE_NETWORK, mtus, 3, false))
        // An index past the last candidate, or an empty list, is a caller error and throws rather
        // than reporting exhaustion.
        assertThrows(IllegalArgumentException::class.java) { MtuSelector.decide(NetworkPolicyAction.RESTORE_NETWORK, mtus, 4, false) }
        assertThrows(IllegalArgumentException::class.java) { MtuSelector.decide(NetworkPolicyAction.BLOCK, emptyList<Int>(), 0, false) }
    }

    @Test
    fun failureKindsFollowTheCauseChain() {
        fun kind(t: Throwable) = ProxyErrorClassifier.classify(t)
        // the first rule that any cause meets wins: a timeout under an authentication refusal is a stall
        assertEquals(FailureKind.STALL, kind(BridgeException(ErrorKind.AUTHENTICATION, "x", IOException(SocketTimeoutException()))))
        assertEquals(FailureKind.AUTHENTICATION, kind(IOException(BridgeException(ErrorKind.AUTHENTICATION, "x"))))
        assertEquals(FailureKind.PROTOCOL, kind(BridgeException(ErrorKind.PROTOCOL, "x")))
        // A ProxyWrappedIOException counts as a protocol failure even though its cause is a plain
        // IOException.
        assertEquals(FailureKind.PROTOCOL, kind(ProxyWrappedIOException("x", IOException())))
        assertEquals(FailureKind.SECURITY, kind(CertificatePinException("pin")))
        // A certificate problem nested under an SSLException is a security failure. Other
        // SSLExceptions are told apart by subclass or by message text below.
        assertEquals(FailureKind.SECURITY, kind(SSLException(CertificateException("expired"))))
        assertEquals(FailureKind.PROTECTION, kind(PairingException("protect")))
        assertEquals(FailureKind.PROTOCOL, kind(SSLProtocolException("bad record")))
        assertEquals(FailureKind.PROTOCOL, kind(SSLException("Unsupported or unrecognized SSL message")))
        // The same SSLException type maps to connectivity or to protocol depending only on its
        // message.
        assertEquals(FailureKind.CONNECTIVITY, kind(SSLException("Connection reset")))
        assertEquals(FailureKind.CONNECTIVITY, kind(IOException("Network is unreachable")))
    }

    /**
     * The mapped-DNS reply rules, with the probe's socket sent to a responder on loopback instead
     * of the engine's DNS address: the answer (a compressed name) must be an A record in 240/4 for
     * this query's id.
     */
    @Test
    fun mappedDnsTakesOnlyAFakeAddressForItsOwnQuery() {
        val loopback = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        // The query's id field is 0x1234, the same id handed to MappedDnsLookup below, so replies
        // are matched against it.
        val query = byteArrayOf(0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 7) + "example".toByteArray() + byteArrayOf(3) + "com".toByteArray() + byteArrayOf(0, 0, 1, 0, 1)
        fun lookup(id: Int, address: ByteArray): Any? {
            val responder = DatagramSocket(0, loopback)
            thread(isDaemon = true) {
                val packet = DatagramPacket(ByteArray(512), 512)
                responder.receive(packet)
                // Copies everything after the 12-byte header, so the reply echoes whatever
                // question the probe sent.
                val question = packet.data.copyOfRange(12, packet.length)
                // The reply's id comes from the argument, not from the query, which lets one case
                // answer with a foreign id.
                val reply = byteArrayOf((id shr 8).toByte(), id.toByte(), 0x81.toByte(), 0x80.toByte(), 0, 1, 0, 1, 0, 0, 0, 0) + question +
                    byteArrayOf(0xc0.toByte(), 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4) + address
                responder.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
            // Whatever address the probe connects to, the socket is connected to the responder
            // instead.
            val socket = object : DatagramSocket() {
                override fun connect(address: InetAddress, port: Int) = super.connect(loopback, responder.localPort)
            }
            return try {
                // Failures come back as values so that the assertions can check their type.
                runCatching { MappedDnsLookup(query, ByteArray(1024), 0x1234).invoke(socket) }.getOrElse { it }
            } finally {
                socket.close(); responder.close()
            }
        }
        // The first byte -16 is 240 unsigned, inside 240/4, so that address is returned. An
        // address outside the range, or a reply carrying another id, ends in
        // IllegalStateException.
        assertEquals(InetAddress.getByAddress(byteArrayOf(-16, 0, 0, 5)), lookup(0x1234, byteArrayOf(-16, 0, 0, 5)))
        assertTrue(lookup(0x1234, byteArrayOf(93, -72, -40, 34)) is IllegalStateException)
        assertTrue(lookup(0x4321, byteArrayOf(-16, 0, 0, 5)) is IllegalStateException)
    }

    @Test
    fun backoffDoublesUpToFourSeconds() {
        // Each attempt doubles from 500 ms: attempt 3 gives 500 × 2 × 2 = 2000. From attempt 4 on,
        // the value stays at 4000, attempt 30 included. Attempts count from 1, and zero is
        // refused.
        assertEquals(listOf(500L, 1000L, 2000L, 4000L, 4000L), listOf(1, 2, 3, 4, 30).map { ProxyErrorClassifier.backoffMillis(it) })
        assertThrows(IllegalArgumentException::class.java) { ProxyErrorClassifier.backoffMillis(0) }
    }
}
