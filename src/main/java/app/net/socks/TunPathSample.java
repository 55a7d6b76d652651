/*
 * One reading of the tunnel's traffic counters: upload and download packets and bytes plus the
 * sampling time in milliseconds, compared by value across all five fields.
 */
package app.net.socks;

public final class TunPathSample {

    public final long downloadedPackets;
    public final long downloadedBytes;
    public final long sampledAtMillis;
    public final long uploadedBytes;
    /**
     * Arguments run upload packets, upload bytes, download packets, download bytes, time; the
     * first two parameters, packets and bytes, fill the upload fields.
     */
    public TunPathSample(long packets, long bytes, long downloadedPackets, long downloadedBytes, long sampledAt) {
        this.uploadedPackets = packets;
        this.uploadedBytes = bytes;
        this.downloadedPackets = downloadedPackets;
        this.downloadedBytes = downloadedBytes;
        this.sampledAtMillis = sampledAt;
    }

    /**
     * Declared after the constructor but still assigned there, as Java allows for a final field.
     */
    public final long uploadedPackets;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TunPathSample)) {
            return false;
        }
        TunPathSample other = (TunPathSample) o;
        if (uploadedPackets != other.uploadedPackets) {
            return false;
        }
        if (uploadedBytes != other.uploadedBytes) {
            return false;
        }
        if (downloadedPackets != other.downloadedPackets) {
            return false;
        }
        if (downloadedBytes != other.downloadedBytes) {
            return false;
        }
        return sampledAtMillis == other.sampledAtMillis;
    }

    @Override
    public final int hashCode() {
        int result = B.e_2.c(B.e_2.c(B.e_2.c(Long.hashCode(uploadedPackets) * 31, 31, uploadedBytes), 31, downloadedPackets), 31, downloadedBytes);
        return Long.hashCode(sampledAtMillis) + result;
    }

    @Override
    public final String toString() {
        return "TunPathSample(uploadedPackets=" + uploadedPackets + ", uploadedBytes=" + uploadedBytes + ", downloadedPackets=" + downloadedPackets
                + ", downloadedBytes=" + downloadedBytes + ", sampledAtMillis=" + sampledAtMillis + ")";
    }
}
