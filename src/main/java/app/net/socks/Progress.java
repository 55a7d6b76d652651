/*
 * Immutable counts of returned packets and bytes plus a delay in milliseconds, compared by value
 * across all three fields.
 */
package app.net.socks;

public final class Progress {

    public final long delayMillis;
    public final long returnedBytes;
    public final long returnedPackets;
    /**
     * Arguments run packets, bytes, delay and fill returnedPackets, returnedBytes and delayMillis,
     * the reverse of the declaration order above.
     */
    public Progress(long packets, long bytes, long delay) {
        this.returnedPackets = packets;
        this.returnedBytes = bytes;
        this.delayMillis = delay;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Progress)) {
            return false;
        }
        Progress other = (Progress) o;
        if (returnedPackets != other.returnedPackets) {
            return false;
        }
        if (returnedBytes != other.returnedBytes) {
            return false;
        }
        return delayMillis == other.delayMillis;
    }

    @Override
    public final int hashCode() {
        int result = B.e_2.c(Long.hashCode(returnedPackets) * 31, 31, returnedBytes);
        return Long.hashCode(delayMillis) + result;
    }

    @Override
    public final String toString() {
        return "Progress(returnedPackets=" + returnedPackets + ", returnedBytes=" + returnedBytes + ", delayMillis=" + delayMillis + ")";
    }
}
