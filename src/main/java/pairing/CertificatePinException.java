/*
 * SSLHandshakeException carrying only a message, thrown by PinnedHostTrustManager when a
 * certificate check fails.
 */
package pairing;

import javax.net.ssl.SSLHandshakeException;

public final class CertificatePinException extends SSLHandshakeException {
    public CertificatePinException(String message) {
        super(message);
    }
}
