/*
 * Bundles the numbers a relay engine is tuned with: relay buffer size, session limit, idle
 * timeout, statistics interval and reconnect base delay. Instances are immutable. equals compares
 * all five fields by value, and hashCode folds the same five fields together through HashingKt
 * helpers, so two profiles built from equal numbers compare equal and hash alike.
 */
package app.pairing;

import app.hashing.HashingKt;

public final class EngineProfile {
    public final int relayBufferBytes;
    public final int maxSessions;
    public final int idleTimeoutMillis;
    public final long statisticsIntervalMillis;
    public final long reconnectBaseMillis;

    /**
     * Arguments arrive in field order and are not checked, so zero or negative values are kept as
     * given.
     */
    public EngineProfile(int relayBufferBytes, int maxSessions, int idleTimeoutMillis, long statisticsIntervalMillis, long reconnectBaseMillis) {
        this.relayBufferBytes = relayBufferBytes;
        this.maxSessions = maxSessions;
        this.idleTimeoutMillis = idleTimeoutMillis;
        this.statisticsIntervalMillis = statisticsIntervalMillis;
        this.reconnectBaseMillis = reconnectBaseMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EngineProfile)) {
            return false;
        }
        EngineProfile engineProfile = (EngineProfile) obj;
        return this.relayBufferBytes == engineProfile.relayBufferBytes && this.maxSessions == engineProfile.maxSessions && this.idleTimeoutMillis == engineProfile.idleTimeoutMillis && this.statisticsIntervalMillis == engineProfile.statisticsIntervalMillis && this.reconnectBaseMillis == engineProfile.reconnectBaseMillis;
    }

    @Override
    public final int hashCode() {
        // Starts from 31 * the hash of relayBufferBytes. It folds in maxSessions and
        // idleTimeoutMillis with mixInt and statisticsIntervalMillis with mixLong, each with
        // factor 31, then adds Long.hashCode(reconnectBaseMillis).
        return Long.hashCode(this.reconnectBaseMillis) + HashingKt.mixLong(HashingKt.mixInt(this.idleTimeoutMillis, HashingKt.mixInt(this.maxSessions, Integer.hashCode(this.relayBufferBytes) * 31, 31), 31), 31, this.statisticsIntervalMillis);
    }

    @Override
    public final String toString() {
        return "EngineProfile(relayBufferBytes=" + this.relayBufferBytes + ", maxSessions=" + this.maxSessions + ", idleTimeoutMillis=" + this.idleTimeoutMillis + ", statisticsIntervalMillis=" + this.statisticsIntervalMillis + ", reconnectBaseMillis=" + this.reconnectBaseMillis + ")";
    }
}
