/*
 * Pairs a required Host profile with an optional physical Wi-Fi path and compares instances by
 * both.
 */
package app.vpn.client;

import app.pairing.PairedHostProfile;
import kotlin.jvm.internal.Intrinsics;
import wifi.PhysicalWifiPath;

public final class ResolvedClientHost {
    public final PairedHostProfile profile;
    public final PhysicalWifiPath path;

    public ResolvedClientHost(PairedHostProfile profile, PhysicalWifiPath path) {
        // A null profile throws here, while path may be null and is stored as is.
        Intrinsics.checkNotNullParameter(profile, "profile");
        this.profile = profile;
        this.path = path;
    }

    /** The recovery's name for {@link #path}. */
    public final PhysicalWifiPath getTransport() {
        return this.path;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResolvedClientHost)) {
            return false;
        }
        ResolvedClientHost resolvedClientHost = (ResolvedClientHost) other;
        if (!Intrinsics.areEqual(this.profile, resolvedClientHost.profile)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.path, resolvedClientHost.path)) {
            // Two hosts with the same profile and both paths null are equal.
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.profile.hashCode() * 31;
        PhysicalWifiPath physicalWifiPath = this.path;
        // A null path adds 0, so the hash is then just 31 times the profile's hash, which matches
        // equals for null paths.
        return hashCode + (physicalWifiPath == null ? 0 : physicalWifiPath.hashCode());
    }

    public final String toString() {
        return "ResolvedClientHost(profile=" + this.profile + ", path=" + this.path + ")";
    }
}
