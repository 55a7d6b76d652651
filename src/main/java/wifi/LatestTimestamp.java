package wifi;

public final class LatestTimestamp {
    public long lastTimestamp = Long.MIN_VALUE;

    /**
     * Accepts only positive timestamps strictly above the last accepted one. A repeated or equal
     * value returns false.
     */
    public final synchronized boolean updateIfNewer(long timestamp) {
        if (timestamp <= 0L || timestamp <= this.lastTimestamp) {
            return false;
        }
        this.lastTimestamp = timestamp;
        return true;
    }

    /** The name the Wi-Fi handler checks a state's epoch with. */
    public final boolean accepts(long timestamp) {
        return updateIfNewer(timestamp);
    }
}
