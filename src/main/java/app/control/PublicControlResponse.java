/*
 * Wraps the signed envelope returned by GET /control; construction fails unless the control field
 * was decoded.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.internal.PluginExceptionsKt;

public final class PublicControlResponse {
    public static final PublicControlResponseCompanion Companion = new PublicControlResponseCompanion();
    public final SignedControlEnvelope control;

    /**
     * seen is a bit mask of decoded fields, and bit 1 stands for control, so seen 0 throws a
     * missing-field exception.
     */
    public PublicControlResponse(int seen, SignedControlEnvelope control) {
        // every required field must have been decoded
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, PublicControlResponseSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.control = control;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PublicControlResponse)) {
            return false;
        }
        PublicControlResponse publicControlResponse = (PublicControlResponse) obj;
        return Intrinsics.areEqual(this.control, publicControlResponse.control);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes only control, which matches equals.
        return this.control.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "DeeNovaPublicControlResponse(control=" + this.control + ")";
    }
}
