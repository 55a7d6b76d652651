package app.net.socks

import app.pairing.NetworkPolicyAction
import java.io.IOException
import java.net.SocketTimeoutException
import java.security.cert.CertificateException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLProtocolException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import pairing.CertificatePinException
import pairing.PairingException

/** The rules the service's recovery rests on: the MTU fallback and the failure kinds. */
class TunnelRulesTest {
    private val mtus = MtuSelector.mtuCandidates

    @Test
    fun mtuDecisions() {
        assertEquals(StallDecision, MtuSelector.decide(NetworkPolicyAction.BLOCK, mtus, 0, true))
        assertEquals(RetainTun, MtuSelector.decide(NetworkPolicyAction.BLOCK, mtus, 2, false))
        assertEquals(Reestablish(1, 1400), MtuSelector.decide(NetworkPolicyAction.RESTORE_NETWORK, mtus, 0, false))
        assertEquals(Reestablish(3, 1280), MtuSelector.decide(NetworkPolicyAction.RESTORE_NETWORK, mtus, 2, true))
        assertEquals(MtuExhausted, MtuSelector.decide(NetworkPolicyAction.RESTORE_NETWORK, mtus, 3, false))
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
        assertEquals(FailureKind.PROTOCOL, kind(ProxyWrappedIOException("x", IOException())))
        assertEquals(FailureKind.SECURITY, kind(CertificatePinException("pin")))
        assertEquals(FailureKind.SECURITY, kind(SSLException(CertificateException("expired"))))
        assertEquals(FailureKind.PROTECTION, kind(PairingException("protect")))
        assertEquals(FailureKind.PROTOCOL, kind(SSLProtocolException("bad record")))
        assertEquals(FailureKind.PROTOCOL, kind(SSLException("Unsupported or unrecognized SSL message")))
        assertEquals(FailureKind.CONNECTIVITY, kind(SSLException("Connection reset")))
        assertEquals(FailureKind.CONNECTIVITY, kind(IOException("Network is unreachable")))
    }

    @Test
    fun backoffDoublesUpToFourSeconds() {
        assertEquals(listOf(500L, 1000L, 2000L, 4000L, 4000L), listOf(1, 2, 3, 4, 30).map { ProxyErrorClassifier.backoffMillis(it) })
        assertThrows(IllegalArgumentException::class.java) { ProxyErrorClassifier.backoffMillis(0) }
    }
}
