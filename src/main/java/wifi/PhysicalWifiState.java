/*
 * Snapshot that PhysicalWifiMonitor publishes: an epoch and the current path, or null when no
 * single path is known. The no-argument constructor gives epoch 0 with no path, the StateFlow's
 * starting value.
 */
package wifi;

import kotlin.jvm.internal.Intrinsics;

public final class PhysicalWifiState {
    public final long epoch;
    public final PhysicalWifiPath path;

    public PhysicalWifiState() {
        this(0L, null);
    }

    public PhysicalWifiState(long epoch, PhysicalWifiPath path) {
        this.epoch = epoch;
        this.path = path;
    }

    /** The recovery's name for {@link #path}. */
    public final PhysicalWifiPath getActiveEndpoint() {
        return this.path;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PhysicalWifiState)) {
            return false;
        }
        PhysicalWifiState that = (PhysicalWifiState)other;
        // Because the epoch is part of equality, two states with the same path but different
        // epochs are distinct values.
        if (this.epoch != that.epoch) {
            return false;
        }
        return Intrinsics.areEqual(this.path, that.path);
    }

    @Override
    public final int hashCode() {
        // Combines the epoch hash times 31 with the path hash; a null path adds 0.
        int hashCode = Long.hashCode(this.epoch) * 31;
        PhysicalWifiPath physicalWifiPath = this.path;
        return hashCode + (physicalWifiPath == null ? 0 : physicalWifiPath.hashCode());
    }

    @Override
    public final String toString() {
        return "PhysicalWifiState(epoch=" + this.epoch + ", path=" + this.path + ")";
    }
}
