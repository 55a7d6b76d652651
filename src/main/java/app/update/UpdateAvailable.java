/*
 * Update state holding the manifest of an available update. Equality and hashing delegate entirely
 * to the payload, so two such states with equal payloads compare equal.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateAvailable implements OtaState {
    public final OtaUpdatePayload update;

    public UpdateAvailable(OtaUpdatePayload otaUpdatePayload) {
        Intrinsics.checkNotNullParameter(otaUpdatePayload, "update");
        this.update = otaUpdatePayload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateAvailable)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.update, ((UpdateAvailable) obj).update)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.update.hashCode();
    }

    @Override
    public final String toString() {
        // Prints under the short label `Available`, not the class name.
        return "Available(update=" + this.update + ')';
    }
}
