/*
 * Update state carrying one `UpdateCheckError`, such as the `STORAGE` or `APK_SIGNATURE_MISMATCH`
 * values raised by `ApkDownloader` and `FileMover`. Equality compares the enum constants by
 * identity, and the hash is the enum's own hash.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateFailed implements OtaState {
    public final UpdateCheckError reason;

    public UpdateFailed(UpdateCheckError updateCheckError) {
        Intrinsics.checkNotNullParameter(updateCheckError, "reason");
        this.reason = updateCheckError;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateFailed)) {
            return false;
        }
        if (this.reason != ((UpdateFailed) obj).reason) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(reason=" + this.reason + ')';
    }
}
