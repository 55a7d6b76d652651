/*
 * Opens a TLS client socket whose peer is checked by PinnedHostTrustManager against a SHA-256 pin
 * and whose certificate SAN must list the host's IP. connectPinned builds a plain socket,
 * optionally protects and binds it, connects, then layers TLS over it and reports each stage to an
 * optional listener. Listener errors are swallowed, the raw socket is closed on any failure, and
 * the decoded pin is wiped on exit.
 */
package pairing

import app.pairing.FingerprintType
import app.vpn.client.PhysicalWifiSocketBinder

import java.io.InputStream
import java.net.InetAddress
import java.net.Socket
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Arrays

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager

internal object PinnedSocketFactory {
    @JvmStatic
    fun connectPinned(
        host: String,
        port: Int,
        pinType: FingerprintType,
        sha256Fingerprint: String,
        socketBinder: PhysicalWifiSocketBinder? = null,
        protector: ((Socket) -> Unit)? = null,
        listener: PairingListener? = null,
        connectTimeout: Int = 8000,
        readTimeout: Int
    ): SSLSocket {
        require(port in 1..65_535)
        // The fingerprint must be exactly 64 hex digits, and each pair becomes one byte, so a
        // string starting "ab" yields a first byte of 0xAB, stored as -85.
        val pinBytes = if (sha256Fingerprint.matches(Regex("[0-9a-fA-F]{64}"))) {
            ByteArray(32) { sha256Fingerprint.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        } else {
            throw CertificatePinException("Missing or invalid SHA-256 fingerprint")
        }
        try {
            val socket = Socket()
            try {
                protector?.invoke(socket)
                // Bind to an ephemeral local port before protecting and connecting.
                socket.bind(java.net.InetSocketAddress(0))
                // A false result from protectAndBind aborts, and the step is reported only when a
                // binder was supplied.
                if (socketBinder != null && !socketBinder.protectAndBind(socket)) {
                    throw PairingException("Unable to protect the Host control socket")
                }
                if (socketBinder != null) reportStep(listener, PairingStep.PROTECTED_SOCKET_CREATED)
                socket.tcpNoDelay = true
                socket.keepAlive = true
                socket.connect(java.net.InetSocketAddress(host, port), connectTimeout)
                reportStep(listener, PairingStep.HOST_TCP_CONNECTED)
                // The read timeout is set after connecting, so it does not limit the connect,
                // which uses connectTimeout.
                socket.soTimeout = readTimeout
                val trustManager = PinnedHostTrustManager(pinBytes, pinType)
                val sslContext = SSLContext.getInstance("TLS").apply {
                    init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                }
                // autoClose is true, so closing the TLS socket also closes the wrapped one.
                val ssl = sslContext.socketFactory.createSocket(socket, host, port, true) as SSLSocket
                // Only TLS 1.3 and 1.2 are allowed, in that order, narrowed to what the provider
                // supports.
                val protocols = listOf("TLSv1.3", "TLSv1.2").filter {
                    it in ssl.supportedProtocols
                }
                if (protocols.isEmpty()) throw CertificatePinException("No supported secure TLS protocol")
                ssl.enabledProtocols = protocols.toTypedArray()
                ssl.useClientMode = true
                reportStep(listener, PairingStep.TLS_CLIENT_HELLO_STARTED)
                ssl.startHandshake()
                reportStep(listener, PairingStep.TLS_HANDSHAKE_COMPLETED)
                val cert = ssl.session.peerCertificates.first() as X509Certificate
                verifySanAddress(host, cert)
                reportStep(listener, PairingStep.CERTIFICATE_FINGERPRINT_VERIFIED)
                return ssl
            } catch (t: Throwable) {
                runCatching { socket.close() }
                throw t
            }
        } finally {
            // Runs on success and failure alike, so the pin bytes are zeroed before the call
            // returns.
            Arrays.fill(pinBytes, 0)
        }
    }

    private fun reportStep(listener: PairingListener?, step: PairingStep) {
        if (listener != null) {
            runCatching { listener.onStepChanged(step) }
        }
    }

    private fun verifySanAddress(host: String, cert: X509Certificate) {
        // The host is resolved to raw address bytes, and a hostname is looked up rather than
        // compared as text.
        val hostBytes = InetAddress.getByName(host).address
        val matches = cert.subjectAlternativeNames.orEmpty().any { entry ->
            entry.size >= 2 && entry[0] == 7 && runCatching {
                Arrays.equals(InetAddress.getByName(entry[1].toString()).address, hostBytes)
            }.getOrDefault(false)
        }
        if (!matches) throw CertificatePinException("Host IP is not present in the certificate SAN")
    }

    @PublishedApi
    internal fun readDiagnosticResponse(input: InputStream): ByteArray {
        val response = ByteArray(2)
        var offset = 0
        while (offset < response.size) {
            val read = input.read(response, offset, response.size - offset)
            when {
                read < 0 -> throw java.io.EOFException("Unexpected end of diagnostic response")
                read > 0 -> offset += read
            }
        }
        return response
    }
}
