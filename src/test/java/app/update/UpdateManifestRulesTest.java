/*
 * Tests PayloadValidator's rules on an update payload and the JSON form of OtaUpdatePayload. Each
 * refusal is caught as a VerificationException and only its reason is compared, so one case per
 * rule shows which check fires. The second test decodes and re-encodes through the validator's
 * Json instance with the generated serializer.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import kotlinx.serialization.SerializationException;
import org.junit.Test;

/** The rules a manifest's payload must pass before an update is offered. */
public class UpdateManifestRulesTest {
    private static final String PACKAGE = "com.lanbeno.client";
    /**
     * 64 hex characters, the length of a SHA-256 written in hex.
     */
    private static final String HASH = "ab".repeat(32);
    private static final long ISSUED = 1_000_000L;
    /**
     * Valid for one day from issue.
     */
    private static final long EXPIRES = ISSUED + 86_400L;

    private static OtaUpdatePayload payload(String packageName, String apkUrl, String sha256, long expires) {
        // Only the package, URL, hash and expiry vary; schema, versions, SDK, size and issue time
        // stay fixed.
        return new OtaUpdatePayload(1, packageName, 2L, "2.0", 26, apkUrl, sha256, 4096L, ISSUED, expires, "", "");
    }

    private static VerificationReason refusal(OtaUpdatePayload payload, long now) {
        // Returns the reason carried by the exception the validation must throw; the test fails if
        // nothing is thrown.
        return assertThrows(VerificationException.class, () -> PayloadValidator.validatePayload(payload, PACKAGE, now)).reason;
    }

    @Test
    public void eachRuleRefusesWithItsOwnReason() {
        String url = "https://updates.example/app.apk";
        // Checked at its issue time, this payload passes every rule.
        PayloadValidator.validatePayload(payload(PACKAGE, url, HASH, EXPIRES), PACKAGE, ISSUED);
        // 300 seconds of clock skew are allowed past the expiry
        PayloadValidator.validatePayload(payload(PACKAGE, url, HASH, EXPIRES), PACKAGE, EXPIRES + 300L);
        assertEquals(VerificationReason.MANIFEST_EXPIRED, refusal(payload(PACKAGE, url, HASH, EXPIRES), EXPIRES + 301L));
        assertEquals(VerificationReason.PACKAGE_MISMATCH, refusal(payload("com.other.app", url, HASH, EXPIRES), ISSUED));
        // The right length but not hex, so the hash rule refuses it.
        assertEquals(VerificationReason.HASH_INVALID, refusal(payload(PACKAGE, url, "xy".repeat(32), EXPIRES), ISSUED));
        assertEquals(VerificationReason.URL_INVALID, refusal(payload(PACKAGE, "http://updates.example/app.apk", HASH, EXPIRES), ISSUED));
        // A space in the URL is refused, as is the plain http scheme above.
        assertEquals(VerificationReason.URL_INVALID, refusal(payload(PACKAGE, "https://updates.example/a b", HASH, EXPIRES), ISSUED));
        // at most 90 days of validity
        assertEquals(VerificationReason.PAYLOAD_INVALID, refusal(payload(PACKAGE, url, HASH, ISSUED + 7_776_001L), ISSUED));
    }

    @Test
    public void manifestPayloadDecodesWithDefaultsAndRefusesMissingFields() {
        String json = "{\"schema\":1,\"packageName\":\"" + PACKAGE + "\",\"versionCode\":7,\"versionName\":\"7.0\","
                + "\"minimumSdk\":26,\"apkUrl\":\"https://h/a.apk\",\"apkSha256\":\"" + HASH + "\",\"apkSizeBytes\":10,"
                + "\"issuedAtEpochSeconds\":1,\"expiresAtEpochSeconds\":2,\"releaseNotesEn\":\"Fixes\",\"channel\":\"beta\"}";
        // The unknown channel key is ignored, and the field missing from the JSON takes its
        // default of an empty string.
        OtaUpdatePayload decoded = (OtaUpdatePayload) PayloadValidator.json.decodeFromString(OtaUpdatePayloadSerializer.INSTANCE, json);
        assertEquals(new OtaUpdatePayload(1, PACKAGE, 7L, "7.0", 26, "https://h/a.apk", HASH, 10L, 1L, 2L, "", "Fixes"), decoded);
        // Re-encoding drops channel and still leaves out the defaulted field, so the output equals
        // the input without channel.
        assertEquals(json.replace(",\"channel\":\"beta\"", ""),
                PayloadValidator.json.encodeToString(OtaUpdatePayloadSerializer.INSTANCE, decoded));
        // versionCode has no default, so leaving it out makes decoding fail.
        assertThrows(SerializationException.class, () -> PayloadValidator.json.decodeFromString(
                OtaUpdatePayloadSerializer.INSTANCE, json.replace("\"versionCode\":7,", "")));
    }
}
