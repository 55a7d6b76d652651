/*
 * Describes a detected stall: how long it has been waiting in milliseconds and the outbound packet
 * and byte counts, compared by value across all three fields.
 */
package app.net.socks;

public final class Stalled {

    public final long outboundBytes;
    public final long outboundPackets;
    public final long waitingMillis;
    /**
     * Argument order is waiting time, packets, bytes, which differs from the field declaration
     * order above.
     */
    public Stalled(long waitingTime, long packets, long bytes) {
        this.waitingMillis = waitingTime;
        this.outboundPackets = packets;
        this.outboundBytes = bytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Stalled)) {
            return false;
        }
        Stalled other = (Stalled) o;
        if (waitingMillis != other.waitingMillis) {
            return false;
        }
        if (outboundPackets != other.outboundPackets) {
            return false;
        }
        return outboundBytes == other.outboundBytes;
    }

    @Override
    public final int hashCode() {
        int result = B.e_2.c(Long.hashCode(waitingMillis) * 31, 31, outboundPackets);
        return Long.hashCode(outboundBytes) + result;
    }

    @Override
    public final String toString() {
        return "Stalled(waitingMillis=" + waitingMillis + ", outboundPackets=" + outboundPackets + ", outboundBytes=" + outboundBytes + ")";
    }
}
