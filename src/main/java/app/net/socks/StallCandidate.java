/*
 * Marks the start of a possible stall: when it began and the upload packet and byte counts at that
 * moment, compared by value across all three fields.
 */
package app.net.socks;

public final class StallCandidate {
    public final long startedAtMillis;
    public final long uploadedBytesAtStart;
    public final long uploadedPacketsAtStart;
    /**
     * Argument order is start time, packets, bytes: uploadedAtStart fills uploadedPacketsAtStart
     * and bytesAtStart fills uploadedBytesAtStart.
     */
    public StallCandidate(long startTime, long uploadedAtStart, long bytesAtStart) {
        this.startedAtMillis = startTime;
        this.uploadedPacketsAtStart = uploadedAtStart;
        this.uploadedBytesAtStart = bytesAtStart;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StallCandidate)) {
            return false;
        }
        StallCandidate other = (StallCandidate) o;
        if (startedAtMillis != other.startedAtMillis) {
            return false;
        }
        if (uploadedPacketsAtStart != other.uploadedPacketsAtStart) {
            return false;
        }
        return uploadedBytesAtStart == other.uploadedBytesAtStart;
    }

    @Override
    public final int hashCode() {
        int result = B.e_2.c(Long.hashCode(startedAtMillis) * 31, 31, uploadedPacketsAtStart);
        return Long.hashCode(uploadedBytesAtStart) + result;
    }

    @Override
    public final String toString() {
        return "StallCandidate(startedAtMillis=" + startedAtMillis + ", uploadedPacketsAtStart=" + uploadedPacketsAtStart + ", uploadedBytesAtStart=" + uploadedBytesAtStart
                + ")";
    }
}
