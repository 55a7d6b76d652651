/*
 * An X509TrustManager that accepts a TLS host only by a pinned SHA-256 fingerprint and refuses
 * every client certificate. checkServerTrusted examines the first certificate of the chain in a
 * fixed order: validity dates, authentication type, the fingerprint of either the whole
 * certificate or its public key, then self-issuance, self-signature, key usage and extended key
 * usage. Pin and structure failures throw CertificatePinException, which the private rethrow lets
 * escape the overrides without being declared.
 */
package pairing;

import kotlin.text.StringsKt;

import app.pairing.FingerprintType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public final class PinnedHostTrustManager implements X509TrustManager {
    /**
     * Compared against a 32-byte SHA-256 digest, so a pin of any other length never matches.
     */
    public final byte[] pinnedFingerprint;
    public final FingerprintType pinType;

    public PinnedHostTrustManager(byte[] pinnedFingerprint, FingerprintType fingerprintType) {
        Intrinsics.checkNotNullParameter(fingerprintType, "pinType");
        this.pinnedFingerprint = pinnedFingerprint;
        this.pinType = fingerprintType;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            throw new CertificatePinException("Client certificates are not accepted");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            // Only the leaf certificate is inspected, and a null or empty chain is refused.
            X509Certificate certificate = (chain == null || chain.length == 0) ? null : chain[0];
            if (certificate == null) {
                throw new CertificatePinException("Host did not provide a certificate");
            }
            // Throws the certificate's own expired or not-yet-valid exception before any pin
            // comparison takes place.
            certificate.checkValidity();
            if (authType == null || StringsKt.isBlank(authType)) {
                throw new CertificatePinException("Missing TLS authentication type");
            }
            int pinOrdinal = this.pinType.ordinal();
            if (pinOrdinal != 0 && pinOrdinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            // Ordinal 0 hashes the full encoded certificate and ordinal 1 only the encoded public
            // key, as the two mismatch messages below show; a key pin therefore still matches a
            // reissued certificate that keeps the same key.
            byte[] encoded = pinOrdinal != 1 ? certificate.getEncoded() : certificate.getPublicKey().getEncoded();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(encoded);
            boolean matches = digest.length == 32 && MessageDigest.isEqual(digest, this.pinnedFingerprint);
            // The digest is zeroed right after the comparison; only the boolean result is used
            // from here on.
            Arrays.fill(digest, 0, digest.length, (byte) 0);
            if (!matches) {
                int ordinal = this.pinType.ordinal();
                if (ordinal == 0) {
                    throw new CertificatePinException("Host certificate fingerprint mismatch");
                }
                if (ordinal == 1) {
                    throw new CertificatePinException("Host public-key fingerprint mismatch");
                }
                throw new NoWhenBranchMatchedException();
            }
            // Even after the pin matches, the certificate must name itself as issuer and verify
            // with its own public key, so a pinned key inside a certificate issued by someone else
            // is still refused.
            if (!Intrinsics.areEqual(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal())) {
                throw new CertificatePinException("Pinned Host certificate must be self-issued");
            }
            try {
                certificate.verify(certificate.getPublicKey());
            } catch (Exception e) {
                CertificatePinException signatureException = new CertificatePinException("Pinned Host certificate signature is invalid");
                signatureException.initCause(e);
                throw signatureException;
            }
            boolean[] keyUsage = certificate.getKeyUsage();
            // Key usage is optional: absent or empty passes, but when present its first bit,
            // digital signature, must be set.
            if (keyUsage != null && keyUsage.length != 0 && !keyUsage[0]) {
                throw new CertificatePinException("Certificate cannot sign TLS handshakes");
            }
            List<String> extendedKeyUsage;
            try {
                extendedKeyUsage = certificate.getExtendedKeyUsage();
            } catch (Exception e) {
                CertificatePinException usageException = new CertificatePinException("Certificate extended key usage is invalid");
                usageException.initCause(e);
                throw usageException;
            }
            // Unlike key usage, extended key usage is required and must list the TLS
            // server-authentication purpose, so a certificate without the extension is refused.
            if (extendedKeyUsage == null || !extendedKeyUsage.contains("1.3.6.1.5.5.7.3.1")) {
                throw new CertificatePinException("Certificate is not authorized for TLS server authentication");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // No issuer is listed, so acceptance rests on the pin checks alone.
        return new X509Certificate[0];
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
