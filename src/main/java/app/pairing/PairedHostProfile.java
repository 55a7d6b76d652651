/*
 * Holds an immutable record of a paired host: address, TLS pin and pin type, device identity and
 * session login, compared by value. One constructor takes a mask of the fields a decoder read,
 * fills defaults for the optional version and pin type, and reports missing required fields
 * through PairedHostProfileSerializer's descriptor. The other constructor takes every value and
 * rejects null references. The getters return the public final fields unchanged.
 */
package app.pairing;

import kotlinx.serialization.internal.PluginExceptionsKt;
import app.main.DefaultValueProvider;
import B.e_2;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

public final class PairedHostProfile {
    public static final PairedHostProfileCompanion Companion = new PairedHostProfileCompanion();
    /**
     * Holds one lazily built serializer per field position, but only slot 8 is filled, the
     * position whose seen bit 0x100 sets tlsPinType. PUBLICATION mode lets threads that read it at
     * the same time each run the initializer, while all of them use the first value stored.
     */
    public static final Lazy[] childSerializers = new Lazy[] {null, null, null, null, null, null, null, null, LazyKt.lazy(
        LazyThreadSafetyMode.PUBLICATION, new DefaultValueProvider(15))};
    public final int version;
    public final String name;
    public final String host;
    public final int port;
    public final String certificateFingerprint;
    public final String deviceId;
    /** The screen's name for {@link #deviceId}. */
    public final String id;
    public final String username;
    public final String sessionCredential;
    public final FingerprintType tlsPinType;

    /**
     * Decoder-side constructor: bit i of seen is set when the field at position i was read, from
     * version at bit 0 to tlsPinType at 0x100. Example: seen 0xFE keeps name through
     * sessionCredential as given, sets version to 2 and sets the pin type to CERTIFICATE_SHA256.
     * Seen 0x1FC lacks bit 1 for name and throws.
     */
    public PairedHostProfile(int seen, int version, String name, String host, int port, String certificateFingerprint, String deviceId, String username, String sessionCredential, FingerprintType tlsPinType) {
        // Bits 1..7 mark the required fields
        if(254 != (seen & 0xFE)) {
            // The library call reports which required bits are absent and throws, so the throw
            // null after it is never reached and only ends the branch for the compiler.
            PluginExceptionsKt.throwMissingFieldException(seen, 0xFE, PairedHostProfileSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        // Version falls back to 2 only when bit 0 is clear; any value actually read, including 0,
        // is kept as is.
        this.version = (seen & 1) == 0 ? 2 : version;
        this.name = name;
        this.host = host;
        this.port = port;
        this.certificateFingerprint = certificateFingerprint;
        this.deviceId = deviceId;
        // Both constructors set id from deviceId, and both fields are final, so the two never
        // differ.
        this.id = deviceId;
        this.username = username;
        this.sessionCredential = sessionCredential;
        // Without bit 0x100 the pin type becomes CERTIFICATE_SHA256, unlike PairingProfile, whose
        // default is SPKI_SHA256.
        if((seen & 0x100) == 0) {
            this.tlsPinType = FingerprintType.CERTIFICATE_SHA256;
            return;
        }
        this.tlsPinType = tlsPinType;
    }

    /**
     * Direct constructor: each of the seven reference arguments goes through
     * Intrinsics.checkNotNullParameter, which throws with the parameter name. Version and port are
     * stored without any range check.
     */
    public PairedHostProfile(int version, String name, String host, int port, String certificateFingerprint, String deviceId, String username, String sessionCredential, FingerprintType tlsPinType) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(certificateFingerprint, "certificateFingerprint");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(sessionCredential, "sessionCredential");
        Intrinsics.checkNotNullParameter(tlsPinType, "tlsPinType");
        this.version = version;
        this.name = name;
        this.host = host;
        this.port = port;
        this.certificateFingerprint = certificateFingerprint;
        this.deviceId = deviceId;
        this.id = deviceId;
        this.username = username;
        this.sessionCredential = sessionCredential;
        this.tlsPinType = tlsPinType;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof PairedHostProfile)) {
            return false;
        }
        if(this.version != ((PairedHostProfile)other).version) {
            return false;
        }
        if(!Intrinsics.areEqual(this.name, ((PairedHostProfile)other).name)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.host, ((PairedHostProfile)other).host)) {
            return false;
        }
        if(this.port != ((PairedHostProfile)other).port) {
            return false;
        }
        if(!Intrinsics.areEqual(this.certificateFingerprint, ((PairedHostProfile)other).certificateFingerprint)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.deviceId, ((PairedHostProfile)other).deviceId)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.username, ((PairedHostProfile)other).username)) {
            return false;
        }
        // Pin types are enum constants, so identity comparison is enough once the session
        // credentials match.
        return Intrinsics.areEqual(this.sessionCredential, ((PairedHostProfile)other).sessionCredential) ? this.tlsPinType == ((PairedHostProfile)other).tlsPinType : false;
    }

    @Override
    public final int hashCode() {
        // Folds in the same nine fields that equals compares. It starts from the version hash
        // times 0x1F, passes each later field to the e_2 helpers with 0x1F, and adds the pin
        // type's hash last, so equal profiles always get equal hashes.
        return this.tlsPinType.hashCode() + e_2.d(e_2.d(e_2.d(e_2.d(e_2.b(this.port, e_2.d(e_2.d(Integer.hashCode(this.version) * 0x1F, 0x1F, this.name), 0x1F, this.host), 0x1F), 0x1F, this.certificateFingerprint), 0x1F, this.deviceId), 0x1F, this.username), 0x1F, this.sessionCredential);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PairedHostProfile(version=");
        sb.append(this.version);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", host=");
        sb.append(this.host);
        sb.append(", port=");
        sb.append(this.port);
        sb.append(", certificateFingerprint=");
        sb.append(this.certificateFingerprint);
        sb.append(", deviceId=");
        sb.append(this.deviceId);
        sb.append(", username=");
        sb.append(this.username);
        sb.append(", sessionCredential=");
        sb.append(this.sessionCredential);
        sb.append(", tlsPinType=");
        sb.append(this.tlsPinType);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Each getter returns its public final field directly. There is no getter for id.
     */
    public final int getVersion() {
        return this.version;
    }

    public final String getName() {
        return this.name;
    }

    public final String getHost() {
        return this.host;
    }

    public final int getPort() {
        return this.port;
    }

    public final String getCertificateFingerprint() {
        return this.certificateFingerprint;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getSessionCredential() {
        return this.sessionCredential;
    }

    public final FingerprintType getTlsPinType() {
        return this.tlsPinType;
    }
}
