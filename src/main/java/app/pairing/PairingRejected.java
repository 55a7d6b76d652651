/*
 * A refused pairing attempt: how long to wait before retrying and how many attempts remain.
 */
package app.pairing;

public final class PairingRejected implements PairingResponse {
    public final int attemptsRemaining;
    public final int retryAfterMillis;

    /**
     * The delay comes first. readResponse clamps the delay to 0..60000 and caps the count at 5
     * before calling this constructor.
     */
    public PairingRejected(int retryAfterMillis, int attemptsRemaining) {
        this.retryAfterMillis = retryAfterMillis;
        this.attemptsRemaining = attemptsRemaining;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PairingRejected)) {
            return false;
        }
        PairingRejected pairingRejected = (PairingRejected) obj;
        return this.retryAfterMillis == pairingRejected.retryAfterMillis && this.attemptsRemaining == pairingRejected.attemptsRemaining;
    }

    @Override
    public final int hashCode() {
        // For these ints the hash is 31 * retryAfterMillis + attemptsRemaining, so 1000 ms and 3
        // attempts give 31003.
        return Integer.hashCode(this.attemptsRemaining) + (Integer.hashCode(this.retryAfterMillis) * 31);
    }

    @Override
    public final String toString() {
        return "Rejected(retryAfterMillis=" + this.retryAfterMillis + ", attemptsRemaining=" + this.attemptsRemaining + ")";
    }
}
