package app.control;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

/**
 * Checks a signed control envelope against the policy key, the variant and the clock, in the order
 * of ControlError, and returns its payload; any failure throws a ControlException named after the
 * ControlError. The signature is ECDSA P-256 with SHA-256 over the payload text (UTF-8), DER in
 * standard Base64; the key is the standard Base64 of its X.509 SubjectPublicKeyInfo.
 */
public final class EnvelopeVerifier {
    /**
     * How far the issue time may lie ahead of the device clock.
     */
    public static final long CLOCK_SKEW_SECONDS = 300L;
    private static final Json JSON = JsonKt.Json(Json.Default, builder -> {
        builder.setIgnoreUnknownKeys(true);
        return Unit.INSTANCE;
    });

    private EnvelopeVerifier() {
    }

    public static DeeNovaControlPayload verify(SignedControlEnvelope envelope, String policyPublicKeyBase64, String variant, long nowEpochSeconds) {
        if (policyPublicKeyBase64 == null || StringsKt.isBlank(policyPublicKeyBase64) || variant == null || StringsKt.isBlank(variant)) {
            throw failure(ControlError.CONFIGURATION_MISSING);
        }
        if (envelope.schema != 1 || StringsKt.isBlank(envelope.payload) || StringsKt.isBlank(envelope.signature)) {
            throw failure(ControlError.ENVELOPE_INVALID);
        }
        PublicKey key;
        try {
            key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(policyPublicKeyBase64.trim())));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw failure(ControlError.PUBLIC_KEY_INVALID);
        }
        boolean signed;
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(key);
            signature.update(envelope.payload.getBytes(StandardCharsets.UTF_8));
            signed = signature.verify(Base64.getDecoder().decode(envelope.signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            signed = false;
        }
        if (!signed) {
            throw failure(ControlError.SIGNATURE_INVALID);
        }
        DeeNovaControlPayload payload;
        try {
            payload = (DeeNovaControlPayload) JSON.decodeFromString(DeeNovaControlPayloadSerializer.INSTANCE, envelope.payload);
        } catch (RuntimeException e) {
            throw failure(ControlError.PAYLOAD_INVALID);
        }
        if (payload.schema != 1) {
            throw failure(ControlError.PAYLOAD_INVALID);
        }
        if (nowEpochSeconds > payload.expiresAtEpochSeconds || payload.issuedAtEpochSeconds > nowEpochSeconds + CLOCK_SKEW_SECONDS) {
            throw failure(ControlError.EXPIRED);
        }
        if (!variant.equals(payload.variant)) {
            throw failure(ControlError.VARIANT_MISMATCH);
        }
        return payload;
    }

    private static ControlException failure(ControlError error) {
        return new ControlException(error.name(), 0);
    }
}
