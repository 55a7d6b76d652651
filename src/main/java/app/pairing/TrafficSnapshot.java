/*
 * An immutable sample of uploaded and downloaded byte counts plus the millisecond time it was
 * taken, compared field by field.
 */
package app.pairing;

import B.e_2;

public final class TrafficSnapshot {
    public final long downloadedBytes;
    public final long sampledAtMillis;
    public final long uploadedBytes;

    /**
     * The arguments go upload, download, time, which differs from the order the fields are
     * declared in.
     */
    public TrafficSnapshot(long uploadedBytes, long downloadedBytes, long sampledAtMillis) {
        this.uploadedBytes = uploadedBytes;
        this.downloadedBytes = downloadedBytes;
        this.sampledAtMillis = sampledAtMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrafficSnapshot)) {
            return false;
        }
        TrafficSnapshot trafficSnapshot = (TrafficSnapshot) obj;
        return this.uploadedBytes == trafficSnapshot.uploadedBytes && this.downloadedBytes == trafficSnapshot.downloadedBytes && this.sampledAtMillis == trafficSnapshot.sampledAtMillis;
    }

    @Override
    public final int hashCode() {
        // Starts from 31 * the hash of uploadedBytes, folds in downloadedBytes through e_2.c with
        // factor 31, then adds the hash of sampledAtMillis.
        return Long.hashCode(this.sampledAtMillis) + e_2.c(Long.hashCode(this.uploadedBytes) * 31, 31, this.downloadedBytes);
    }

    @Override
    public final String toString() {
        return "TrafficSnapshot(uploadedBytes=" + this.uploadedBytes + ", downloadedBytes=" + this.downloadedBytes + ", sampledAtMillis=" + this.sampledAtMillis + ")";
    }
}
