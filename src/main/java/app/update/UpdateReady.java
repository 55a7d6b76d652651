/*
 * Update state pairing a payload with an APK `File`. Equality needs both to match, and the file is
 * compared with `File.equals`, which looks at the path, not the contents. The hash is the file
 * hash plus 31 times the payload hash.
 */
package app.update;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateReady implements OtaState {
    public final OtaUpdatePayload update;
    /**
     * Compared by path only, so two states naming the same path are equal even if the file on disk
     * has changed.
     */
    public final File apk;

    public UpdateReady(OtaUpdatePayload otaUpdatePayload, File file) {
        Intrinsics.checkNotNullParameter(otaUpdatePayload, "update");
        Intrinsics.checkNotNullParameter(file, "apk");
        this.update = otaUpdatePayload;
        this.apk = file;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateReady)) {
            return false;
        }
        UpdateReady updateReady = (UpdateReady) obj;
        if (!Intrinsics.areEqual(this.update, updateReady.update) || !Intrinsics.areEqual(this.apk, updateReady.apk)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.apk.hashCode() + (this.update.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Ready(update=");
        sb.append(this.update);
        sb.append(", apk=");
        sb.append(this.apk);
        sb.append(')');
        return sb.toString();
    }
}
