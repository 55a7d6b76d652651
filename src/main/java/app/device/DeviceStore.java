/*
 * Keeps this client's device identifier and its single paired-host profile in an encrypted secret
 * store. The constructor loads and validates any saved profile into a mutable state flow, which
 * pairingState exposes read-only. savePairedHost validates, persists, then publishes a new
 * profile. getDeviceId returns the stored identifier, or generates and stores a fresh random one
 * when it is absent or malformed. validatePairedHost is the shared gate on both load and save, so
 * a profile that would be rejected at startup is never written.
 */
package app.device;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import app.pairing.FingerprintType;
import app.pairing.JsonCodec;
import app.pairing.PairedHostProfile;
import app.pairing.PrivateAddressChecker;
import app.pairing.SecureRandomHolder;

import app.proxy.EncryptedSecretStore;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

public final class DeviceStore {

    /**
     * Accepts 22 to 128 URL-safe Base64 characters; a generated id of 18 random bytes encodes
     * without padding to exactly 24 characters, so it always passes.
     */
    public static final Regex ID_PATTERN = new Regex("[A-Za-z0-9_-]{22,128}");
    public final EncryptedSecretStore secrets;
    public final MutableStateFlow pairedHost;
    public final StateFlow pairingState;
    public DeviceStore(EncryptedSecretStore secrets) {
        this.secrets = secrets;
        PairedHostProfile pairedHost = null;
        byte[] stored = secrets.get("client.paired_host.v1");
        if (stored != null) {
            try {
                PairedHostProfile parsed = (PairedHostProfile) JsonCodec.json.decodeFromString(
                        PairedHostProfile.Companion.serializer(),
                        new String(stored, StandardCharsets.UTF_8));
                validatePairedHost(parsed);
                pairedHost = parsed;
            } catch (Exception e) {
                // A stored profile that cannot be read or fails validation is discarded.
                secrets.remove("client.paired_host.v1");
            } finally {
                // The decoded bytes are zeroed whether parsing and validation succeed or fail.
                Arrays.fill(stored, (byte) 0);
            }
        }

        // Holds null when nothing valid was stored, including after a bad profile was removed
        // above.
        this.pairedHost = StateFlowKt.MutableStateFlow(pairedHost);
        this.pairingState = FlowKt.asStateFlow(this.pairedHost);
    }

    public static void validatePairedHost(PairedHostProfile profile) {
        // Only versions 1 and 2 pass, and version 1 must also pin a certificate SHA-256
        // fingerprint.
        if (!(profile.getVersion() >= 1 && profile.getVersion() < 3)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (profile.getVersion() == 1) {
            if (profile.getTlsPinType() != FingerprintType.CERTIFICATE_SHA256) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }

        String name = profile.getName();
        // Length is checked after trimming, allowing 1 to 64 characters, but the control-character
        // scan below runs over the untrimmed name.
        int trimmedLength = StringsKt.trim(name).toString().length();
        if (!(1 <= trimmedLength && trimmedLength < 65)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        boolean hasControlChar = false;

        int i = 0;
        for (int end = name.length(); i < end; ++i) {
            if (Character.isISOControl(name.charAt(i))) {
                hasControlChar = true;
                break;
            }
        }

        if (hasControlChar) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!PrivateAddressChecker.isPrivateAddress(profile.getHost())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Ports 1 through 65535.
        if (!(1 <= profile.getPort() && profile.getPort() < 65536)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!Pattern.compile("[0-9a-fA-F]{64}")
                .matcher(profile.getCertificateFingerprint()).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!ID_PATTERN.matches(profile.getDeviceId())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!Pattern.compile("[A-Za-z0-9_-]{3,255}").matcher(profile.getUsername()).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!Pattern.compile("[A-Za-z0-9_-]{43,256}")
                .matcher(profile.getSessionCredential()).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public final synchronized String getDeviceId() {
        byte[] stored = this.secrets.get("client.device_id.v1");
        if (stored != null) {
            String id;
            try {
                id = new String(stored, StandardCharsets.US_ASCII);
                // A malformed stored value is dropped, and a new id is generated and overwrites it
                // in the store.
                if (!ID_PATTERN.matches(id)) {
                    id = null;
                }

                if (id == null) {
                    id = this.generateDeviceId();
                }
            } finally {
                Arrays.fill(stored, (byte) 0);
            }

            return id;
        } else {
            return this.generateDeviceId();
        }
    }

    public final String generateDeviceId() {
        byte[] randomBytes = new byte[18];
        SecureRandomHolder.getRandom().nextBytes(randomBytes);
        String id = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes);

        byte[] bytes = id.getBytes(StandardCharsets.US_ASCII);
        // Persisting here lets later getDeviceId calls return this same id.
        this.secrets.put("client.device_id.v1", bytes);
        return id;
    }

    public final synchronized void savePairedHost(PairedHostProfile profile) {
        // Validation runs first, so an invalid profile throws before the store or the flow
        // changes.
        validatePairedHost(profile);
        byte[] serialized = JsonCodec.json.encodeToString(PairedHostProfile.Companion.serializer(), profile)
                .getBytes(StandardCharsets.UTF_8);

        // The store is written before the flow is updated, so observers only ever see a profile
        // that has been persisted.
        this.secrets.put("client.paired_host.v1", serialized);
        this.pairedHost.setValue(profile);
    }
}
