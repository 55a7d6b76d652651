/*
 * Immutable view of the TLS bridge's state: listening and failure flags, session and counter
 * values, the last error text and its FailureKind. The mask constructor and copy use bit flags to
 * choose between defaults or kept values and new ones. Equality and hashing cover all nine fields.
 */
package app.net.socks;

public final class TlsBridgeSnapshot {
    public final boolean listening;
    public final boolean terminalFailure;
    public final boolean tlsVerified;
    public final int activeTlsSessions;
    public final int consecutiveFailures;
    public final int consecutiveStalls;
    public final int reconnectAttempt;
    public final String lastError;
    /**
     * Null when no failure has been classified, as in the default instances.
     */
    public final FailureKind failureKind;

    /**
     * Not listening, no failure: a bridge not started yet.
     */
    public TlsBridgeSnapshot() {
        this(1);
    }

    /**
     * Only bit 0 is read: clear gives listening true, set gives false, and every other field
     * starts false, 0 or null; new TlsBridgeSnapshot(0) is a listening snapshot with no sessions.
     */
    public TlsBridgeSnapshot(int mask) {
        this((mask & 1) == 0, false, false, 0, 0, 0, 0, null, null);
    }

    public TlsBridgeSnapshot(boolean listening, boolean terminalFailure, boolean tlsVerified, int activeTlsSessions, int consecutiveFailures, int consecutiveStalls, int reconnectAttempt, String lastError, FailureKind failureKind) {
        this.listening = listening;
        this.terminalFailure = terminalFailure;
        this.tlsVerified = tlsVerified;
        this.activeTlsSessions = activeTlsSessions;
        this.consecutiveFailures = consecutiveFailures;
        this.consecutiveStalls = consecutiveStalls;
        this.reconnectAttempt = reconnectAttempt;
        this.lastError = lastError;
        this.failureKind = failureKind;
    }

    // Copies the snapshot; each set bit in mask keeps the original value of that field
    public static TlsBridgeSnapshot copy(TlsBridgeSnapshot snapshot, boolean terminalFailure, boolean tlsVerified, int activeTlsSessions, int consecutiveFailures, int consecutiveStalls, int reconnectAttempt, String lastError, FailureKind failureKind, int mask) {
        // A clear bit takes the argument instead; since there is no listening argument, clearing
        // bit 0x1 always yields false. Bits 0x2 to 0x100 follow field order: mask 0x7F keeps
        // listening through reconnectAttempt and takes lastError and failureKind from the
        // arguments, while 0x1FF returns a snapshot equal to the original.
        boolean newListening = (mask & 1) != 0 ? snapshot.listening : false;
        boolean newTerminalFailure = (mask & 2) != 0 ? snapshot.terminalFailure : terminalFailure;
        boolean newTlsVerified = (mask & 4) != 0 ? snapshot.tlsVerified : tlsVerified;
        int newActiveTlsSessions = (mask & 8) != 0 ? snapshot.activeTlsSessions : activeTlsSessions;
        int newConsecutiveFailures = (mask & 0x10) != 0 ? snapshot.consecutiveFailures : consecutiveFailures;
        int newConsecutiveStalls = (mask & 0x20) != 0 ? snapshot.consecutiveStalls : consecutiveStalls;
        int newReconnectAttempt = (mask & 0x40) != 0 ? snapshot.reconnectAttempt : reconnectAttempt;
        String newLastError = (mask & 0x80) != 0 ? snapshot.lastError : lastError;
        FailureKind newFailureKind = (mask & 0x100) != 0 ? snapshot.failureKind : failureKind;
        return new TlsBridgeSnapshot(newListening, newTerminalFailure, newTlsVerified, newActiveTlsSessions, newConsecutiveFailures, newConsecutiveStalls, newReconnectAttempt, newLastError, newFailureKind);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TlsBridgeSnapshot)) {
            return false;
        }
        TlsBridgeSnapshot other = (TlsBridgeSnapshot) o;
        if (listening != other.listening) {
            return false;
        }
        if (terminalFailure != other.terminalFailure) {
            return false;
        }
        if (tlsVerified != other.tlsVerified) {
            return false;
        }
        if (activeTlsSessions != other.activeTlsSessions) {
            return false;
        }
        if (consecutiveFailures != other.consecutiveFailures) {
            return false;
        }
        if (consecutiveStalls != other.consecutiveStalls) {
            return false;
        }
        if (reconnectAttempt != other.reconnectAttempt) {
            return false;
        }
        // lastError is compared null-tolerantly; failureKind by identity, which for enum constants
        // amounts to value equality.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(lastError, other.lastError)) {
            return false;
        }
        return failureKind == other.failureKind;
    }

    @Override
    public final int hashCode() {
        int result = B.e_2.e(B.e_2.e(Boolean.hashCode(listening) * 31, 31, terminalFailure), 31, tlsVerified);
        result = B.e_2.b(activeTlsSessions, result, 31);
        result = B.e_2.b(consecutiveFailures, result, 31);
        result = B.e_2.b(consecutiveStalls, result, 31);
        result = B.e_2.b(reconnectAttempt, result, 31);
        // A null lastError or failureKind contributes 0, consistent with equals treating two nulls
        // as equal.
        result = (result + (lastError == null ? 0 : lastError.hashCode())) * 31;
        return result + (failureKind != null ? failureKind.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "TlsBridgeSnapshot(listening=" + listening + ", terminalFailure=" + terminalFailure + ", tlsVerified=" + tlsVerified
                + ", activeTlsSessions=" + activeTlsSessions + ", consecutiveFailures=" + consecutiveFailures + ", consecutiveStalls=" + consecutiveStalls
                + ", reconnectAttempt=" + reconnectAttempt + ", lastError=" + lastError + ", failureKind=" + failureKind + ")";
    }
}
