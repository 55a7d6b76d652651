/*
 * Value decoded by DeeNovaHeartbeatResponseSerializer: an ok flag, an optional server time in
 * epoch seconds and a signed control envelope.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;
import util.HashingKt;

public final class DeeNovaHeartbeatResponse {

    public static final DeeNovaHeartbeatResponseCompanion Companion = new DeeNovaHeartbeatResponseCompanion();
    public final SignedControlEnvelope control;
    public final boolean ok;
    public final long serverTimeEpochSeconds;

    public DeeNovaHeartbeatResponse(int seen, boolean ok, long serverTimeEpochSeconds, SignedControlEnvelope control) {
        // Mask 5 requires ok (bit 1) and control (bit 4). seen 5 is accepted with
        // serverTimeEpochSeconds at 0, whereas seen 3 fails because control is missing.
        if(5 != (seen & 5)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 5, DeeNovaHeartbeatResponseSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.ok = ok;
        // When bit 2 is clear, the passed time is discarded and 0 is used instead.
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
        if(!(other instanceof DeeNovaHeartbeatResponse)) {
            return false;
        }
        if(this.ok != ((DeeNovaHeartbeatResponse)other).ok) {
            return false;
        }
        if(this.serverTimeEpochSeconds != ((DeeNovaHeartbeatResponse)other).serverTimeEpochSeconds) {
            return false;
        }
        return Intrinsics.areEqual(this.control, ((DeeNovaHeartbeatResponse)other).control);
    }

    @Override
    public final int hashCode() {
        // Seeds with the ok hash times 31, folds in the server time through HashingKt, then adds
        // control's hash, dereferencing control directly.
        int hash = HashingKt.addLongHash(Boolean.hashCode(this.ok) * 0x1F, 0x1F, this.serverTimeEpochSeconds);
        return this.control.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "DeeNovaHeartbeatResponse(ok=" + this.ok + ", serverTimeEpochSeconds=" + this.serverTimeEpochSeconds + ", control=" + this.control + ')';
    }
}
