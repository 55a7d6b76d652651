/*
 * Immutable value holding a control policy: schema, variant, issue and expiry times in epoch
 * seconds, latest and minimum version codes, a force-update flag, two update messages and a
 * notices list. DeeNovaControlPayloadSerializer builds it and passes a bitmask of the elements it
 * read. The constructor rejects input that lacks any of the first eight elements and fills in
 * defaults for the last three. equals, hashCode and toString cover all eleven fields, so two
 * payloads decoded from the same data compare equal.
 */
package app.control;

import java.util.List;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;
import util.HashingKt;

public final class DeeNovaControlPayload {

    public static final DeeNovaControlPayloadCompanion Companion = new DeeNovaControlPayloadCompanion();
    /**
     * Indexed like the descriptor's elements 0 to 10. Only slot 10 is filled, and both serialize
     * and deserialize read that slot for the notices serializer.
     */
    public static final Lazy[] $childSerializers;
    public final String latestVersionName;
    public final boolean forceUpdate;
    public final long issuedAtEpochSeconds;
    public final String variant;
    public final String updateMessageEn;
    public final long latestVersionCode;
    public final List notices;
    public final long expiresAtEpochSeconds;
    public final String updateMessageAr;
    public final int schema;
    public final long minimumVersionCode;

    static {
        // Only the notices list needs a lazily created serializer.
        Lazy[] serializers = new Lazy[11];
        // PUBLICATION mode lets concurrent first callers each compute the value, but every caller
        // then sees the single published result.
        serializers[10] = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new app.main.DefaultValueProvider(13));
        $childSerializers = serializers;
    }

    /**
     * seen has bit 1<<i set for each descriptor element i that was decoded. The remaining
     * arguments hold decoded values, or zero, false or null where an element was absent.
     */
    public DeeNovaControlPayload(int seen, int schema, String variant, long issuedAtEpochSeconds, long expiresAtEpochSeconds, long latestVersionCode, String latestVersionName, long minimumVersionCode, boolean forceUpdate,
            String updateMessageAr, String updateMessageEn, List notices) {
        // Bits 0 to 7 (mask 0xFF) mark the required elements schema through forceUpdate. For
        // example, seen 0x37F lacks 0x80, so a missing forceUpdate raises MissingFieldException
        // before any field is set.
        if(0xFF != (seen & 0xFF)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 0xFF, DeeNovaControlPayloadSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.schema = schema;
        this.variant = variant;
        this.issuedAtEpochSeconds = issuedAtEpochSeconds;
        this.expiresAtEpochSeconds = expiresAtEpochSeconds;
        this.latestVersionCode = latestVersionCode;
        this.latestVersionName = latestVersionName;
        this.minimumVersionCode = minimumVersionCode;
        this.forceUpdate = forceUpdate;
        // Optional elements 8 to 10 fall back to an empty string or an empty list when their bit
        // is clear. These are the same defaults the serializer leaves out when encoding.
        if((seen & 0x100) == 0) {
            this.updateMessageAr = "";
        }
        else {
            this.updateMessageAr = updateMessageAr;
        }
        if((seen & 0x200) == 0) {
            this.updateMessageEn = "";
        }
        else {
            this.updateMessageEn = updateMessageEn;
        }
        if((seen & 0x400) == 0) {
            this.notices = EmptyList.INSTANCE;
        }
        else {
            this.notices = notices;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof DeeNovaControlPayload)) {
            return false;
        }
        if(this.schema != ((DeeNovaControlPayload)other).schema) {
            return false;
        }
        if(!Intrinsics.areEqual(this.variant, ((DeeNovaControlPayload)other).variant)) {
            return false;
        }
        if(this.issuedAtEpochSeconds != ((DeeNovaControlPayload)other).issuedAtEpochSeconds) {
            return false;
        }
        if(this.expiresAtEpochSeconds != ((DeeNovaControlPayload)other).expiresAtEpochSeconds) {
            return false;
        }
        if(this.latestVersionCode != ((DeeNovaControlPayload)other).latestVersionCode) {
            return false;
        }
        if(!Intrinsics.areEqual(this.latestVersionName, ((DeeNovaControlPayload)other).latestVersionName)) {
            return false;
        }
        if(this.minimumVersionCode != ((DeeNovaControlPayload)other).minimumVersionCode) {
            return false;
        }
        if(this.forceUpdate != ((DeeNovaControlPayload)other).forceUpdate) {
            return false;
        }
        if(!Intrinsics.areEqual(this.updateMessageAr, ((DeeNovaControlPayload)other).updateMessageAr)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.updateMessageEn, ((DeeNovaControlPayload)other).updateMessageEn)) {
            return false;
        }
        return Intrinsics.areEqual(this.notices, ((DeeNovaControlPayload)other).notices);
    }

    @Override
    public final int hashCode() {
        // Seeds with the schema hash times 31 and folds the other fields in declaration order
        // through the HashingKt helpers with factor 31, then adds the notices hash. It uses the
        // same fields as equals, so the two stay consistent.
        int hash = HashingKt.addStringHash(HashingKt.addStringHash(HashingKt.addBooleanHash(HashingKt.addLongHash(HashingKt.addStringHash(HashingKt.addLongHash(HashingKt.addLongHash(HashingKt.addLongHash(HashingKt.addStringHash(Integer.hashCode(this.schema) * 31, 31,
                this.variant), 31, this.issuedAtEpochSeconds), 31, this.expiresAtEpochSeconds), 31, this.latestVersionCode), 31, this.latestVersionName), 31, this.minimumVersionCode), 31, this.forceUpdate), 31, this.updateMessageAr), 31, this.updateMessageEn);
        return this.notices.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "DeeNovaControlPayload(schema=" + this.schema + ", variant=" + this.variant + ", issuedAtEpochSeconds=" + this.issuedAtEpochSeconds + ", expiresAtEpochSeconds=" + this.expiresAtEpochSeconds + ", latestVersionCode=" + this.latestVersionCode + ", latestVersionName=" + this.latestVersionName + ", minimumVersionCode=" + this.minimumVersionCode + ", forceUpdate=" + this.forceUpdate + ", updateMessageAr=" + this.updateMessageAr + ", updateMessageEn=" + this.updateMessageEn + ", notices=" + this.notices + ')';
    }
}
