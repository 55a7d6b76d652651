/*
 * Holds one update manifest as an immutable value: target package and version, minimum SDK, APK
 * URL, SHA-256 digest and size, a validity window in epoch seconds, and release notes in two
 * languages. The bitmask constructor is the one `OtaUpdatePayloadSerializer` calls. It enforces
 * the ten required fields and defaults each note to an empty string. The plain constructor takes
 * every value as given, and `copyWithApkSha256` uses it to swap in just the digest. `equals`,
 * `hashCode` and `toString` each cover all twelve fields.
 */
package app.update;

import app.util.HashMixer;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;

public final class OtaUpdatePayload {
    public static final OtaUpdatePayloadCompanion Companion = new OtaUpdatePayloadCompanion();
    public final int schema;
    public final String packageName;
    public final long versionCode;
    public final String versionName;
    public final int minimumSdk;
    public final String apkUrl;
    /**
     * Hex text: `PayloadValidator` requires exactly 64 hex characters, and `ApkDownloader` decodes
     * it pair by pair to compare with the file hash.
     */
    public final String apkSha256;
    /**
     * Validated in two places against the same range, 1 up to 262144000 bytes inclusive.
     */
    public final long apkSizeBytes;
    public final long issuedAtEpochSeconds;
    /**
     * Compared with the issue time by `PayloadValidator`: it must come later, by at most 7776000
     * seconds.
     */
    public final long expiresAtEpochSeconds;
    public final String releaseNotesAr;
    public final String releaseNotesEn;

    /**
     * Bit n of `seen` is set when serial element n was decoded. For example, `seen = 1023` means
     * all required fields were read and neither note was, so both notes become empty. `seen =
     * 3071` adds bit 2048, so only the English note is taken from `str6`.
     */
    public OtaUpdatePayload(int seen, int i, String str, long j, String str2, int i2, String str3, String str4, long j2,
            long j3, long j4, String str5, String str6) {
        // The first ten fields are required
        if (1023 != (seen & 0x3ff)) {
            // Reports the missing required elements and never returns; the following `throw null`
            // only satisfies Java's flow analysis.
            PluginExceptionsKt.throwMissingFieldException(seen, 1023, OtaUpdatePayloadSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.schema = i;
        this.packageName = str;
        this.versionCode = j;
        this.versionName = str2;
        this.minimumSdk = i2;
        this.apkUrl = str3;
        this.apkSha256 = str4;
        this.apkSizeBytes = j2;
        this.issuedAtEpochSeconds = j3;
        this.expiresAtEpochSeconds = j4;
        if ((seen & 1024) == 0) {
            this.releaseNotesAr = "";
        } else {
            this.releaseNotesAr = str5;
        }
        if ((seen & 2048) == 0) {
            this.releaseNotesEn = "";
            return;
        }
        this.releaseNotesEn = str6;
    }

    /**
     * Does no checks at all. The notes must be non-null because `hashCode` calls
     * `releaseNotesEn.hashCode()` directly.
     */
    public OtaUpdatePayload(int i, String str, long j, String str2, int i2, String str3, String str4, long j2, long j3, long j4, String str5, String str6) {
        this.schema = i;
        this.packageName = str;
        this.versionCode = j;
        this.versionName = str2;
        this.minimumSdk = i2;
        this.apkUrl = str3;
        this.apkSha256 = str4;
        this.apkSizeBytes = j2;
        this.issuedAtEpochSeconds = j3;
        this.expiresAtEpochSeconds = j4;
        this.releaseNotesAr = str5;
        this.releaseNotesEn = str6;
    }

    /**
     * Every field except the digest is carried over unchanged. The copied string fields are
     * null-checked first, but the new digest is not.
     */
    public static OtaUpdatePayload copyWithApkSha256(OtaUpdatePayload otaUpdatePayload, String apkSha256) {
        String packageName = otaUpdatePayload.packageName;
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        String versionName = otaUpdatePayload.versionName;
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        String apkUrl = otaUpdatePayload.apkUrl;
        Intrinsics.checkNotNullParameter(apkUrl, "apkUrl");
        String releaseNotesAr = otaUpdatePayload.releaseNotesAr;
        Intrinsics.checkNotNullParameter(releaseNotesAr, "releaseNotesAr");
        String releaseNotesEn = otaUpdatePayload.releaseNotesEn;
        Intrinsics.checkNotNullParameter(releaseNotesEn, "releaseNotesEn");
        return new OtaUpdatePayload(otaUpdatePayload.schema, packageName, otaUpdatePayload.versionCode, versionName,
                otaUpdatePayload.minimumSdk, apkUrl, apkSha256, otaUpdatePayload.apkSizeBytes,
                otaUpdatePayload.issuedAtEpochSeconds, otaUpdatePayload.expiresAtEpochSeconds, releaseNotesAr,
                releaseNotesEn);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OtaUpdatePayload)) {
            return false;
        }
        OtaUpdatePayload otaUpdatePayload = (OtaUpdatePayload) obj;
        // Compares primitives with `==` and strings with `Intrinsics.areEqual`, which also treats
        // two nulls as equal. It stops at the first field that differs.
        if (this.schema != otaUpdatePayload.schema) {
            return false;
        }
        if (!Intrinsics.areEqual(this.packageName, otaUpdatePayload.packageName)) {
            return false;
        }
        if (this.versionCode != otaUpdatePayload.versionCode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.versionName, otaUpdatePayload.versionName)) {
            return false;
        }
        if (this.minimumSdk != otaUpdatePayload.minimumSdk) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkUrl, otaUpdatePayload.apkUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.apkSha256, otaUpdatePayload.apkSha256)) {
            return false;
        }
        if (this.apkSizeBytes != otaUpdatePayload.apkSizeBytes) {
            return false;
        }
        if (this.issuedAtEpochSeconds != otaUpdatePayload.issuedAtEpochSeconds) {
            return false;
        }
        if (this.expiresAtEpochSeconds != otaUpdatePayload.expiresAtEpochSeconds) {
            return false;
        }
        if (!Intrinsics.areEqual(this.releaseNotesAr, otaUpdatePayload.releaseNotesAr)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.releaseNotesEn, otaUpdatePayload.releaseNotesEn)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields through `HashMixer` with multiplier 31 in declaration order, then adds
        // the English note's hash last. It covers the same twelve fields as `equals`, so equal
        // payloads get equal hashes.
        int head = HashMixer.mixString(HashMixer.mixLong(HashMixer.mixString(Integer.hashCode(this.schema) * 31, 31,
                this.packageName), 31, this.versionCode), 31, this.versionName);
        int rest = HashMixer.mixString(HashMixer.mixLong(HashMixer.mixLong(HashMixer.mixLong(HashMixer.mixString(
                HashMixer.mixString(HashMixer.mixInt(this.minimumSdk, head, 31), 31, this.apkUrl), 31, this.apkSha256),
                31, this.apkSizeBytes), 31, this.issuedAtEpochSeconds), 31, this.expiresAtEpochSeconds), 31,
                this.releaseNotesAr);
        return this.releaseNotesEn.hashCode() + rest;
    }

    @Override
    public final String toString() {
        return "OtaUpdatePayload(schema=" + this.schema + ", packageName=" + this.packageName + ", versionCode="
                + this.versionCode + ", versionName=" + this.versionName + ", minimumSdk=" + this.minimumSdk
                + ", apkUrl=" + this.apkUrl + ", apkSha256=" + this.apkSha256 + ", apkSizeBytes=" + this.apkSizeBytes
                + ", issuedAtEpochSeconds=" + this.issuedAtEpochSeconds + ", expiresAtEpochSeconds="
                + this.expiresAtEpochSeconds + ", releaseNotesAr=" + this.releaseNotesAr + ", releaseNotesEn="
                + this.releaseNotesEn + ")";
    }
}
