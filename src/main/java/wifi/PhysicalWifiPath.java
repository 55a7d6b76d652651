/*
 * Value object for one network's path: the Network, its numeric handle and the gateway string
 * chosen by WifiLinkCallback. equals checks all three fields, while publishState compares only the
 * handle and gateway.
 */
package wifi;

import kotlin.jvm.internal.Intrinsics;

import B.e_2;

import android.net.Network;

public final class PhysicalWifiPath {
    public final Network network;
    public final long networkHandle;
    public final String gateway;

    public PhysicalWifiPath(Network network, long networkHandle, String gateway) {
        this.network = network;
        this.networkHandle = networkHandle;
        this.gateway = gateway;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PhysicalWifiPath)) {
            return false;
        }
        PhysicalWifiPath that = (PhysicalWifiPath)other;
        if (!Intrinsics.areEqual(this.network, that.network)) {
            return false;
        }
        if (this.networkHandle != that.networkHandle) {
            return false;
        }
        return Intrinsics.areEqual(this.gateway, that.gateway);
    }

    @Override
    public final int hashCode() {
        // Mixes the network hash and the handle through e_2.c, then adds the gateway hash; both
        // hashCode calls need non-null fields.
        return this.gateway.hashCode() + e_2.c(this.network.hashCode() * 31, 31, this.networkHandle);
    }

    @Override
    public final String toString() {
        return "PhysicalWifiPath(network=" + this.network + ", networkHandle=" + this.networkHandle + ", gateway=" + this.gateway + ")";
    }
}
