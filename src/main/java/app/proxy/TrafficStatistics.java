/*
 * Immutable snapshot of upload and download counters and rates, plus an optional start time, with
 * value-based equals, hashCode and toString. The no-argument constructor sets every counter to
 * zero and leaves the start time unset.
 */
package app.proxy;

public final class TrafficStatistics {
    public final long uploadedPackets;
    public final long uploadedBytes;
    public final long downloadedPackets;
    public final long downloadedBytes;
    public final long uploadBytesPerSecond;
    public final long downloadBytesPerSecond;
    /**
     * Boxed so it can be null, as in the zero snapshot; equals and hashCode both handle the null
     * case.
     */
    public final Long startedAtMillis;

    public TrafficStatistics() {
        this(0L, 0L, 0L, 0L, 0L, 0L, null);
    }

    public TrafficStatistics(long uploadedPackets, long uploadedBytes, long downloadedPackets, long downloadedBytes,
            long uploadBytesPerSecond, long downloadBytesPerSecond, Long startedAtMillis) {
        this.uploadedPackets = uploadedPackets;
        this.uploadedBytes = uploadedBytes;
        this.downloadedPackets = downloadedPackets;
        this.downloadedBytes = downloadedBytes;
        this.uploadBytesPerSecond = uploadBytesPerSecond;
        this.downloadBytesPerSecond = downloadBytesPerSecond;
        this.startedAtMillis = startedAtMillis;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrafficStatistics)) {
            return false;
        }
        TrafficStatistics other = (TrafficStatistics) o;
        long otherUploadedPackets = other.uploadedPackets;
        // Every counter and rate must match exactly for two snapshots to be equal.
        if (this.uploadedPackets != otherUploadedPackets) {
            return false;
        }
        if (this.uploadedBytes != other.uploadedBytes) {
            return false;
        }
        if (this.downloadedPackets != other.downloadedPackets) {
            return false;
        }
        if (this.downloadedBytes != other.downloadedBytes) {
            return false;
        }
        if (this.uploadBytesPerSecond != other.uploadBytesPerSecond) {
            return false;
        }
        if (this.downloadBytesPerSecond != other.downloadBytesPerSecond) {
            return false;
        }
        // Null-safe comparison, so two snapshots with no start time are equal, and a null start
        // time never equals a set one.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.startedAtMillis, other.startedAtMillis)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from the hash of uploadedPackets times 31 and folds in the other five longs in
        // declaration order through a helper, with 31 as the multiplier argument.
        int hash = B.e_2.c(B.e_2.c(B.e_2.c(B.e_2.c(B.e_2.c(Long.hashCode(this.uploadedPackets) * 31, 31, this.uploadedBytes), 31, this.downloadedPackets), 31, this.downloadedBytes), 31, this.uploadBytesPerSecond), 31,
                this.downloadBytesPerSecond);
        Long startedAt = this.startedAtMillis;
        // A null start time adds 0, so the zero snapshot's hash depends only on its counters.
        return hash + (startedAt == null ? 0 : startedAt.hashCode());
    }

    @Override
    public final String toString() {
        // Prints the raw numbers with no units or formatting, and a missing start time prints as
        // null.
        return "TrafficStatistics(uploadedPackets=" + this.uploadedPackets + ", uploadedBytes=" + this.uploadedBytes + ", downloadedPackets=" + this.downloadedPackets
                + ", downloadedBytes=" + this.downloadedBytes + ", uploadBytesPerSecond=" + this.uploadBytesPerSecond + ", downloadBytesPerSecond=" + this.downloadBytesPerSecond
                + ", startedAtMillis=" + this.startedAtMillis + ")";
    }
}
