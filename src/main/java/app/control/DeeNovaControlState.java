/*
 * Immutable snapshot combining telemetry consent, the current policy payload, a mandatory-update
 * flag, an unread notice, sync progress, the last sync time and an error message. copy builds a
 * new snapshot from an existing one, taking consent, syncing and error either from its arguments
 * or from the old state according to a bitmask. It always carries policy, mandatoryUpdate and
 * lastSyncEpochSeconds over unchanged.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;
import util.HashingKt;

public final class DeeNovaControlState {
    public final TelemetryConsent consent;
    public final DeeNovaControlPayload policy;
    public final boolean mandatoryUpdate;
    public final NoticeAction unreadNotice;
    public final boolean syncing;
    public final Long lastSyncEpochSeconds;
    public final String error;

    /**
     * Only consent is null-checked; policy, unreadNotice, lastSyncEpochSeconds and error may be
     * null.
     */
    public DeeNovaControlState(TelemetryConsent consent, DeeNovaControlPayload policy, boolean mandatoryUpdate, NoticeAction unreadNotice, boolean syncing, Long lastSyncEpochSeconds, String error) {
        Intrinsics.checkNotNullParameter(consent, "consent");
        this.consent = consent;
        this.policy = policy;
        this.mandatoryUpdate = mandatoryUpdate;
        this.unreadNotice = unreadNotice;
        this.syncing = syncing;
        this.lastSyncEpochSeconds = lastSyncEpochSeconds;
        this.error = error;
    }

    // Bits in mask: 1 keeps consent, 8 keeps unreadNotice (else cleared), 0x10 keeps syncing, 0x40 keeps error.
    public static DeeNovaControlState copy(DeeNovaControlState state, TelemetryConsent consent, boolean syncing, String error, int mask) {
        if((mask & 1) != 0) {
            consent = state.consent;
        }
        // policy, mandatoryUpdate and lastSyncEpochSeconds have no parameters here, so copy can
        // never change them.
        DeeNovaControlPayload policy = state.policy;
        boolean mandatoryUpdate = state.mandatoryUpdate;
        // With mask 0x51, consent, syncing and error come from state while unreadNotice is cleared
        // to null. Mask 0x59 keeps the notice as well.
        NoticeAction unreadNotice = (mask & 8) != 0 ? state.unreadNotice : null;
        if((mask & 0x10) != 0) {
            syncing = state.syncing;
        }
        Long lastSyncEpochSeconds = state.lastSyncEpochSeconds;
        if((mask & 0x40) != 0) {
            error = state.error;
        }
        // The null check runs after the mask is applied. A null consent argument is therefore
        // accepted when bit 1 is set, because state's consent replaces it, and rejected otherwise.
        Intrinsics.checkNotNullParameter(consent, "consent");
        return new DeeNovaControlState(consent, policy, mandatoryUpdate, unreadNotice, syncing, lastSyncEpochSeconds, error);
    }

    @Override  // java.lang.Object
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        DeeNovaControlState state = other instanceof DeeNovaControlState ? ((DeeNovaControlState)other) : null;
        // consent is compared by identity; the other fields use null-safe areEqual.
        return state != null && this.consent == state.consent && Intrinsics.areEqual(this.policy, state.policy) && this.mandatoryUpdate == state.mandatoryUpdate && Intrinsics.areEqual(this.unreadNotice, state.unreadNotice) && this.syncing == state.syncing && Intrinsics.areEqual(this.lastSyncEpochSeconds, state.lastSyncEpochSeconds) && Intrinsics.areEqual(this.error, state.error);
    }

    @Override  // java.lang.Object
    public final int hashCode() {
        // Each nullable field contributes 0 to the hash when null, and every step multiplies by 31
        // (0x1F) before adding the next field.
        int hash = this.consent.hashCode() * 0x1F;
        DeeNovaControlPayload policy = this.policy;
        int withMandatory = HashingKt.addBooleanHash((hash + (policy == null ? 0 : policy.hashCode())) * 0x1F, 0x1F, this.mandatoryUpdate);
        NoticeAction unreadNotice = this.unreadNotice;
        int withSyncing = HashingKt.addBooleanHash((withMandatory + (unreadNotice == null ? 0 : unreadNotice.hashCode())) * 0x1F, 0x1F, this.syncing);
        Long lastSync = this.lastSyncEpochSeconds;
        int withLastSync = (withSyncing + (lastSync == null ? 0 : lastSync.hashCode())) * 0x1F;
        String error = this.error;
        return withLastSync + (error == null ? 0 : error.hashCode());
    }

    @Override  // java.lang.Object
    public final String toString() {
        return "DeeNovaControlState(consent=" + this.consent + ", policy=" + this.policy + ", mandatoryUpdate=" + this.mandatoryUpdate + ", unreadNotice=" + this.unreadNotice + ", syncing=" + this.syncing + ", lastSyncEpochSeconds=" + this.lastSyncEpochSeconds + ", error=" + this.error + ")";
    }
}
