/*
 * Update state pairing a payload with an integer `percent`. Two states are equal only when both
 * parts match, and the hash combines them as `percent` hash plus 31 times the payload hash.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateDownloading implements OtaState {
    public final OtaUpdatePayload update;
    /**
     * Stored exactly as passed; this class applies no range check.
     */
    public final int percent;

    public UpdateDownloading(OtaUpdatePayload otaUpdatePayload, int i) {
        Intrinsics.checkNotNullParameter(otaUpdatePayload, "update");
        this.update = otaUpdatePayload;
        this.percent = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateDownloading)) {
            return false;
        }
        UpdateDownloading updateDownloading = (UpdateDownloading) obj;
        if (!Intrinsics.areEqual(this.update, updateDownloading.update) || this.percent != updateDownloading.percent) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.percent) + (this.update.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Downloading(update=" + this.update + ", percent=" + this.percent + ')';
    }
}
