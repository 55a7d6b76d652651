/*
 * Runs one pairing attempt as a Kotlin coroutine body and returns the saved host profile. The
 * profile is first checked against the current time; then a pinned TLS socket is opened to its
 * host and port, one request is written and one response read. An accepted response that carries a
 * host device id, username and session credential becomes a PairedHostProfile, which is saved
 * through the repository's DeviceStore before being returned. The socket is closed on both success
 * and failure, and any throwable, checked or not, leaves invokeSuspend unwrapped.
 */
package pairing;

import kotlin.jvm.functions.Function1;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import app.pairing.InvalidResult;
import app.pairing.PairedHostProfile;
import app.pairing.PairingFrameCodec;
import app.pairing.PairingProfile;
import app.pairing.PairingProfileParser;
import app.pairing.PairingRequest;
import app.pairing.PairingResponse2;
import app.pairing.ValidationResult;
import app.pairing.ValidationSuccess;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLSocket;

public final class PairingSession extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super PairedHostProfile>, Object> {
    public final String pairingCode;
    public final PairingProfile pairingInfo;
    public final PairingRepository store;
    public final Function1 socketFactory;

    /**
     * The arity 2 matches Function2: a CoroutineScope and a Continuation.
     */
    public PairingSession(PairingProfile pairingProfile, Function1 protectedSocketFactory, PairingRepository pairingRepository, String pairingCode, Continuation continuation) {
        super(2, continuation);
        this.pairingInfo = pairingProfile;
        this.socketFactory = protectedSocketFactory;
        this.store = pairingRepository;
        this.pairingCode = pairingCode;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super PairedHostProfile> continuation) {
        // Each call builds a fresh instance through create and runs its body at once; the body has
        // no suspension point, so it finishes within this call.
        return ((PairingSession) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The scope argument is not kept; only the captured profile, factory, store and code carry
        // over.
        return new PairingSession(this.pairingInfo, this.socketFactory, this.store, this.pairingCode, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            PairedHostProfile pairedHostProfile;
            ResultKt.throwOnFailure(result);
            long currentTimeMillis = System.currentTimeMillis();
            PairingProfile pairingProfile = this.pairingInfo;
            // Validation uses the wall-clock time read just above, so a failing profile stops here
            // before any connection is opened.
            ValidationResult validate = PairingProfileParser.validate(pairingProfile, currentTimeMillis);
            if (!validate.equals(ValidationSuccess.INSTANCE)) {
                // An InvalidResult becomes an IllegalArgumentException carrying its message; any
                // other non-success result ends in NoWhenBranchMatchedException.
                if (validate instanceof InvalidResult) {
                    throw new IllegalArgumentException(((InvalidResult) validate).message);
                }
                throw new NoWhenBranchMatchedException();
            }
            SSLSocket socket = PinnedSocketFactory.connectPinned(pairingProfile.host, pairingProfile.port, pairingProfile.tlsPinType, pairingProfile.certificateFingerprint, null, this.socketFactory, null, 8000, 12000);
            try {
                PairingRepository pairingRepository = this.store;
                String code = this.pairingCode;
                byte[] requestMagic = PairingFrameCodec.REQUEST_MAGIC;
                OutputStream outputStream = socket.getOutputStream();
                Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
                String sessionId = pairingProfile.sessionId;
                String pairingToken = pairingProfile.pairingToken;
                String deviceId = pairingRepository.repository.getDeviceId();
                // The client name is the trimmed pairing code, cut to at most 48 characters; a
                // blank result, for example from "   ", falls back to the default name.
                String clientName = StringsKt.take(StringsKt.trim(code).toString(), 48);
                if (StringsKt.isBlank(clientName)) {
                    clientName = "D,Nova client";
                }
                PairingFrameCodec.writeRequest(outputStream, new PairingRequest(sessionId, pairingToken, deviceId, clientName));
                InputStream inputStream = socket.getInputStream();
                Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                PairingResponse2 readResponse = PairingFrameCodec.readResponse(inputStream);
                // A refusal surfaces as an IOException with the host's message, and the catch
                // below still closes the socket.
                if (!readResponse.accepted) {
                    throw new IOException(readResponse.message);
                }
                Object companion = PairedHostProfile.Companion;
                int version = pairingProfile.version;
                String host = pairingProfile.host;
                int port = pairingProfile.port;
                // Locale.ROOT keeps the lower-casing of the stored fingerprint independent of the
                // device locale.
                String lowerCase = pairingProfile.certificateFingerprint.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                String hostDeviceId = readResponse.deviceId;
                // The host device id, username and session credential are each required, so a
                // response missing any of them fails rather than saving a partial profile.
                if (hostDeviceId == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                String username = readResponse.username;
                if (username == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                String sessionCredential = readResponse.sessionCredential;
                if (sessionCredential == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                PairedHostProfile newHostProfile = new PairedHostProfile(version, "D,Nova host", host, port, lowerCase, hostDeviceId, username, sessionCredential, pairingProfile.tlsPinType);
                // Saving happens while the socket is still open; if it throws, the catch below
                // closes the socket and nothing is returned.
                this.store.repository.savePairedHost(newHostProfile);
                pairedHostProfile = newHostProfile;
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    // closeFinally closes the socket and, if closing also fails, records that
                    // failure as suppressed on the original error, which is then rethrown.
                    CloseableKt.closeFinally(socket, error);
                }
            }
            // This close covers only the success path, because every failure path has already
            // closed the socket in the catch.
            socket.close();
            return pairedHostProfile;
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException and a handshake's CertificatePinException
            // pass through unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
