package app.net.socks;

import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;

import pairing.CertificatePinException;
import pairing.PairingException;

/**
 * Classifies proxy-chain failures by inspecting the throwable chain for
 * known concrete types and message patterns.
 */
public abstract class ProxyErrorClassifier {
    public static final Set recoverableKinds = kotlin.collections.SetsKt.setOf(new FailureKind[]{FailureKind.CONNECTIVITY, FailureKind.STALL});
    /**
     * The kinds a failed recovery does not keep as its last failure: the recoverable ones.
     */
    public static final Set ignoredKinds = recoverableKinds;

    /**
     * Inspects the cause chain of [error] and returns the first matching
     * [FailureKind], checking the kinds in a fixed order.
     */
    public static final FailureKind classify(Throwable error) {
        List causes = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.generateSequence(error, Throwable::getCause));

        // A socket read/write timeout means the connection stalled.
        if (!causes.isEmpty()) {
            Iterator it = causes.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof SocketTimeoutException) return FailureKind.STALL;
            }
        }

        // BridgeException carries an ErrorKind that maps directly to a FailureKind.
        ArrayList authCandidates = new ArrayList<>();
        for (Object element : causes) {
            if (element instanceof BridgeException) {
                authCandidates.add(element);
            }
        }
        for (Object element : authCandidates) {
            if (((BridgeException) element).kind == ErrorKind.AUTHENTICATION) return FailureKind.AUTHENTICATION;
        }

        ArrayList protocolCandidates = new ArrayList<>();
        for (Object element : causes) {
            if (element instanceof BridgeException) {
                protocolCandidates.add(element);
            }
        }
        for (Object element : protocolCandidates) {
            if (((BridgeException) element).kind == ErrorKind.PROTOCOL) return FailureKind.PROTOCOL;
        }

        if (!causes.isEmpty()) {
            Iterator it = causes.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof ProxyWrappedIOException) return FailureKind.PROTOCOL;
            }
        }

        if (!causes.isEmpty()) {
            Iterator it = causes.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof CertificatePinException) return FailureKind.SECURITY;
            }
        }
        if (!causes.isEmpty()) {
            Iterator it = causes.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof CertificateException) return FailureKind.SECURITY;
            }
        }
        if (!causes.isEmpty()) {
            Iterator it = causes.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof PairingException) return FailureKind.PROTECTION;
            }
        }

        if (!causes.isEmpty()) {
            Iterator it = causes.iterator();
            while (it.hasNext()) {
                if (it.next() instanceof SSLProtocolException) return FailureKind.PROTOCOL;
            }
        }

        // SSL errors whose message names a well-known TLS rejection count as protocol failures.
        ArrayList sslErrors = new ArrayList<>();
        for (Object element : causes) {
            if (element instanceof SSLException) {
                sslErrors.add(element);
            }
        }

        for (Object element : sslErrors) {
            String message = ((SSLException) element).getMessage();
            String lowerMsg = (message != null ? message : "").toLowerCase(Locale.ROOT);
            List patterns = kotlin.collections.CollectionsKt.listOf(new String[]{"unrecognized ssl message", "unsupported or unrecognized ssl message", "plaintext connection", "wrong version number", "not an ssl/tls record", "unexpected handshake message", "protocol_version", "no cipher suites in common"});
            Iterator it = patterns.iterator();
            while (it.hasNext()) {
                if (kotlin.text.StringsKt.contains(lowerMsg, (CharSequence) it.next(), false)) return FailureKind.PROTOCOL;
            }
        }
        // Anything else is treated as a connectivity failure.

        if (!causes.isEmpty()) {
            Iterator it = causes.iterator();
            while (it.hasNext() && !(it.next() instanceof SSLException)) {
            }
        }
        return FailureKind.CONNECTIVITY;
    }

    /**
     * Exponential backoff starting at 500 ms and capped at 4 seconds.
     */
    public static final long backoffMillis(int attempt) {
        if (attempt < 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Attempt 1 -> 500 ms, attempt 2 -> 1000 ms, attempt 3 -> 2000 ms,
        // attempt 4 -> 4000 ms, and anything after remains capped.

        int exponent = Math.min(attempt - 1, 3);
        long delayMs = 500L << exponent;
        return delayMs > 4_000L ? 4_000L : delayMs;
    }
}
