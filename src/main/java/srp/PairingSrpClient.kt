package srp

import app.pairing.PairingBigIntUtil
import org.bouncycastle.crypto.agreement.srp.SRP6Client
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.BigIntegers
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.StandardCharsets

/**
 * SRP-6a client of the six-digit pairing code: the RFC 5054 3072-bit group, SHA-256, the pairing
 * context as the identity and the six digits as the password. The host's salt and public value
 * come from its challenge; the client's public value and proof go back in its answer.
 */
internal class PairingSrpClient(code: String, salt: ByteArray, serverPublic: ByteArray) {
    private val client = SRP6Client().apply {
        init(SRP6StandardGroups.rfc5054_3072, SHA256Digest(), PairingBigIntUtil.random)
    }
    val clientPublic: ByteArray = PairingBigIntUtil.toUnsignedBytes(
        client.generateClientCredentials(salt, PairingBigIntUtil.PAIRING_CONTEXT, code.toByteArray(StandardCharsets.US_ASCII))
    )
    val clientProof: ByteArray

    init {
        // Throws for a public value that is zero modulo N.
        client.calculateSecret(BigInteger(1, serverPublic))
        clientProof = PairingBigIntUtil.toUnsignedBytes(client.calculateClientEvidenceMessage())
    }

    /** Checks the host's proof and returns the 32-byte session key. */
    fun sharedSecret(serverProof: ByteArray): ByteArray {
        if (!client.verifyServerEvidenceMessage(BigInteger(1, serverProof))) throw IOException("Host pairing proof does not match")
        return BigIntegers.asUnsignedByteArray(32, client.calculateSessionKey())
    }
}
