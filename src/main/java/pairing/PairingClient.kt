/*
 * Runs a code-based pairing exchange over a raw TCP socket and hands the resulting profile to
 * ProfileStoreAction. The parsed code, with the salt and server public value from the HELLO
 * challenge, seeds PairingSrpClient, whose public value and proof are sent back in a PAIR message.
 * An accepted reply yields a key that decrypts the profile payload, and a rejection becomes
 * PairingCodeRejectedException. Storage runs on the IO dispatcher only after the socket is closed.
 */
package pairing

import app.pairing.PairingAccepted
import app.pairing.PairingProfileParser
import app.pairing.PairingRejected
import app.pairing.PairingStreams
import app.pairing.PairingCodes
import app.pairing.SixDigitPairingCrypto
import srp.PairingSrpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets

internal class PairingClient(private val enteredCode: String, private val host: String, private val store: PairingRepository, private val pairingCode: String, private val protector: (Socket) -> Unit) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val code = PairingCodes.parsePairingCode(enteredCode)
        // The use block closes the socket on every exit, including exceptions, and its last
        // expression, the parsed profile, becomes endpoint.
        val endpoint = Socket().use { socket ->
            protector.invoke(socket)
            socket.tcpNoDelay = true
            // The 12 s read timeout bounds each blocking read in readSuccess and readResponse,
            // while connect waits at most 5 s.
            socket.soTimeout = 12000
            socket.connect(InetSocketAddress(host, 1081), 5000)
            DataOutputStream(socket.getOutputStream()).apply {
                write(PairingStreams.HELLO_MAGIC)
                flush()
            }
            val challenge = PairingStreams.readSuccess(socket.getInputStream())
            val now = System.currentTimeMillis()
            // An expiry up to 15 s in the past is still accepted: with now at 100000, expiresAt
            // 85000 is rejected and 85001 passes.
            if (challenge.expiresAt <= now - 15000L) throw IllegalArgumentException("Pairing code has expired")
            // A challenge expiring more than 135 s ahead is refused, for example now 0 with
            // expiresAt 135001.
            if (challenge.expiresAt - now > 135000L) throw IllegalArgumentException("Pairing code validity is too long")
            val srp = PairingSrpClient(code, challenge.salt, challenge.serverPublic)
            val clientPublic = srp.clientPublic
            val proof = srp.clientProof
            DataOutputStream(socket.getOutputStream()).apply {
                write(PairingStreams.PAIR_MAGIC)
                // Each field is written as an unsigned 16-bit length followed by its bytes.
                if (clientPublic.size !in 1..4112) throw IllegalArgumentException("Invalid pairing field size")
                // writeShort emits the low 16 bits big-endian, and the checked range keeps the
                // length intact.
                writeShort(clientPublic.size)
                write(clientPublic)
                if (proof.size !in 1..4112) throw IllegalArgumentException("Invalid pairing field size")
                writeShort(proof.size)
                write(proof)
                flush()
            }
            when (val response = PairingStreams.readResponse(socket.getInputStream())) {
                is PairingRejected -> throw PairingCodeRejectedException(response.retryAfterMillis, response.attemptsRemaining)
                is PairingAccepted -> {
                    val key = srp.sharedSecret(response.serverProof)
                    val payload = try {
                        SixDigitPairingCrypto.decrypt(key, response.encryptedPayload)
                    } finally {
                        // The first 32 key bytes are zeroed whether decryption succeeds or throws.
                        key.fill(0, 0, 32)
                    }
                    try {
                        PairingProfileParser.parse(String(payload, StandardCharsets.UTF_8))
                    } finally {
                        // The decrypted bytes are cleared after parsing, even when the parser
                        // throws.
                        payload.fill(0)
                    }
                }
            }
        }
        // The profile's host must equal the address this client dialled, or nothing is stored.
        if (endpoint.host != host) throw IllegalArgumentException("Discovered Host does not match the authenticated pairing profile")
        // ProfileStoreAction receives pairingCode as its host argument, and its result is what
        // invoke returns.
        return withContext(Dispatchers.IO, ProfileStoreAction(endpoint = endpoint, protector = protector, store = store, host = pairingCode))
    }
}
