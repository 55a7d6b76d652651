/*
 * A pair of upload and download speeds in bytes per second, with value equality over both fields.
 */
package app.pairing;

public final class TransferRates {
    public final long downloadBytesPerSecond;
    public final long uploadBytesPerSecond;

    /**
     * Upload comes first in the constructor, although download is declared first.
     */
    public TransferRates(long uploadBytesPerSecond, long downloadBytesPerSecond) {
        this.uploadBytesPerSecond = uploadBytesPerSecond;
        this.downloadBytesPerSecond = downloadBytesPerSecond;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransferRates)) {
            return false;
        }
        TransferRates transferRates = (TransferRates) obj;
        return this.uploadBytesPerSecond == transferRates.uploadBytesPerSecond && this.downloadBytesPerSecond == transferRates.downloadBytesPerSecond;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(upload) + hash(download). For an upload of 2 and a download of 5 that
        // is 62 + 5 = 67.
        return Long.hashCode(this.downloadBytesPerSecond) + (Long.hashCode(this.uploadBytesPerSecond) * 31);
    }

    @Override
    public final String toString() {
        return "TransferRates(uploadBytesPerSecond=" + this.uploadBytesPerSecond + ", downloadBytesPerSecond=" + this.downloadBytesPerSecond + ")";
    }
}
