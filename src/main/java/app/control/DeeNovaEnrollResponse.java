/*
 * Value decoded by DeeNovaEnrollResponseSerializer: a token, an optional server time in epoch
 * seconds and a signed control envelope.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;
import util.HashingKt;

public final class DeeNovaEnrollResponse {

    public static final DeeNovaEnrollResponseCompanion Companion = new DeeNovaEnrollResponseCompanion();
    public final SignedControlEnvelope control;
    public final long serverTimeEpochSeconds;
    public final String token;

    public DeeNovaEnrollResponse(int seen, String token, long serverTimeEpochSeconds, SignedControlEnvelope control) {
        // Mask 5 requires token (bit 1) and control (bit 4). seen 5 alone is accepted and leaves
        // serverTimeEpochSeconds at its default 0, while seen 6 throws MissingFieldException
        // because token is missing.
        if(5 != (seen & 5)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 5, DeeNovaEnrollResponseSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.token = token;
        // Bit 2 marks serverTimeEpochSeconds as read; without it the argument is ignored.
        if((seen & 2) == 0) {
            this.serverTimeEpochSeconds = 0L;
        }
        else {
            this.serverTimeEpochSeconds = serverTimeEpochSeconds;
        }
        this.control = control;
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof DeeNovaEnrollResponse)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.token, ((DeeNovaEnrollResponse)other).token)) {
            return false;
        }
        if(this.serverTimeEpochSeconds != ((DeeNovaEnrollResponse)other).serverTimeEpochSeconds) {
            return false;
        }
        return Intrinsics.areEqual(this.control, ((DeeNovaEnrollResponse)other).control);
    }

    @Override
    public final int hashCode() {
        // Dereferences token and control directly, whereas equals compares them null-safely.
        int hash = HashingKt.addLongHash(this.token.hashCode() * 0x1F, 0x1F, this.serverTimeEpochSeconds);
        return this.control.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "DeeNovaEnrollResponse(token=" + this.token + ", serverTimeEpochSeconds=" + this.serverTimeEpochSeconds + ", control=" + this.control + ')';
    }
}
