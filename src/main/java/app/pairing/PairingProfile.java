/*
 * Holds the data a client needs to start pairing: session ID, host and port, pairing token, TLS
 * pin fingerprint and its type, a version, and an expiry time in epoch milliseconds. Like
 * PairedHostProfile, it has a seen-mask constructor used by PairingProfileSerializer and a
 * null-checked constructor used by PairingProfileParser. Equality and hashing cover all eight
 * fields.
 */
package app.pairing;

import kotlinx.serialization.internal.PluginExceptionsKt;
import app.main.DefaultValueProvider;
import B.e_2;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

public final class PairingProfile {
    public static final PairingProfileCompanion Companion;
    public static final Lazy[] childSerializers;
    public final int version;
    public final String sessionId;
    public final String host;
    public final int port;
    public final String pairingToken;
    public final String certificateFingerprint;
    public final long expiresAt;
    public final FingerprintType tlsPinType;

    static {
        Companion = new PairingProfileCompanion();
        // Only slot 7, the position of tlsPinType, gets a lazy serializer.
        // PairingProfileSerializer reads slot 7 when it lists child serializers, when it decodes
        // and when it encodes, so this index must stay aligned with the descriptor's element
        // order.
        Lazy[] items$iv = new Lazy[8];
        childSerializers = items$iv;
        items$iv[7] = LazyKt.lazy(
            LazyThreadSafetyMode.PUBLICATION, new DefaultValueProvider(16));
    }

    /**
     * Here sessionId through expiresAt are required, while version at bit 0 and tlsPinType at 0x80
     * are optional. Example: seen 0x7E gives version 2 and SPKI_SHA256, and seen 0xFF keeps every
     * passed value. Seen 0x7A lacks bit 2 for host and throws.
     */
    public PairingProfile(int seen, int version, String sessionId, String host, int port, String pairingToken, String certificateFingerprint, long expiresAt, FingerprintType tlsPinType) {
        // Bits 1..6 mark the required fields
        if(126 != (seen & 0x7E)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 0x7E, PairingProfileSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        // An absent version becomes 2, the same value the serializer leaves out when encoding, so
        // a round trip keeps it.
        this.version = (seen & 1) == 0 ? 2 : version;
        this.sessionId = sessionId;
        this.host = host;
        this.port = port;
        this.pairingToken = pairingToken;
        this.certificateFingerprint = certificateFingerprint;
        this.expiresAt = expiresAt;
        // An absent pin type becomes SPKI_SHA256. The parser replaces this default for version 1
        // JSON, which has no tlsPinType key.
        if((seen & 0x80) == 0) {
            this.tlsPinType = FingerprintType.SPKI_SHA256;
            return;
        }
        this.tlsPinType = tlsPinType;
    }

    /**
     * Only the five reference arguments are null-checked. Version, port and expiresAt are stored
     * as given and are bounded later by PairingProfileParser.validate.
     */
    public PairingProfile(int version, String sessionId, String host, int port, String pairingToken, String certificateFingerprint, long expiresAt, FingerprintType tlsPinType) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(pairingToken, "pairingToken");
        Intrinsics.checkNotNullParameter(certificateFingerprint, "certificateFingerprint");
        Intrinsics.checkNotNullParameter(tlsPinType, "tlsPinType");
        this.version = version;
        this.sessionId = sessionId;
        this.host = host;
        this.port = port;
        this.pairingToken = pairingToken;
        this.certificateFingerprint = certificateFingerprint;
        this.expiresAt = expiresAt;
        this.tlsPinType = tlsPinType;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof PairingProfile)) {
            return false;
        }
        if(this.version != ((PairingProfile)other).version) {
            return false;
        }
        if(!Intrinsics.areEqual(this.sessionId, ((PairingProfile)other).sessionId)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.host, ((PairingProfile)other).host)) {
            return false;
        }
        if(this.port != ((PairingProfile)other).port) {
            return false;
        }
        if(!Intrinsics.areEqual(this.pairingToken, ((PairingProfile)other).pairingToken)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.certificateFingerprint, ((PairingProfile)other).certificateFingerprint)) {
            return false;
        }
        if(this.expiresAt != ((PairingProfile)other).expiresAt) {
            return false;
        }
        // Reached only after the other seven fields match. Enum constants compare by identity.
        return this.tlsPinType == ((PairingProfile)other).tlsPinType;
    }

    @Override
    public final int hashCode() {
        // Hashes the eight fields that equals compares: version first, expiresAt passed as a long
        // to e_2.c, and the pin type's hash added last.
        return this.tlsPinType.hashCode() + e_2.c(e_2.d(e_2.d(e_2.b(this.port, e_2.d(e_2.d(Integer.hashCode(this.version) * 0x1F, 0x1F, this.sessionId), 0x1F, this.host), 0x1F), 0x1F, this.pairingToken), 0x1F, this.certificateFingerprint), 0x1F, this.expiresAt);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PairingProfile(version=");
        sb.append(this.version);
        sb.append(", sessionId=");
        sb.append(this.sessionId);
        sb.append(", host=");
        sb.append(this.host);
        sb.append(", port=");
        sb.append(this.port);
        sb.append(", pairingToken=");
        sb.append(this.pairingToken);
        sb.append(", certificateFingerprint=");
        sb.append(this.certificateFingerprint);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(", tlsPinType=");
        sb.append(this.tlsPinType);
        sb.append(")");
        return sb.toString();
    }

}
