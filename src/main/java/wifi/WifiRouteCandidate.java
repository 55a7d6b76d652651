/*
 * One route as WifiLinkCallback sees it: the gateway's host string, possibly null, and whether the
 * route is a default route. WifiLinkCallback builds one per route and reads its fields through
 * DefaultRouteProperty and GatewayProperty.
 */
package wifi;

import kotlin.jvm.internal.Intrinsics;

public final class WifiRouteCandidate {
    public final String gateway;
    public final boolean defaultRoute;

    public WifiRouteCandidate(String str, boolean isDefault) {
        this.gateway = str;
        this.defaultRoute = isDefault;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WifiRouteCandidate)) {
            return false;
        }
        WifiRouteCandidate that = (WifiRouteCandidate)obj;
        if (!Intrinsics.areEqual(this.gateway, that.gateway)) {
            return false;
        }
        return this.defaultRoute == that.defaultRoute;
    }

    @Override
    public final int hashCode() {
        String str = this.gateway;
        // A null gateway hashes as 0; the gateway hash is multiplied by 31, then the boolean hash
        // is added.
        return Boolean.hashCode(this.defaultRoute) + ((str == null ? 0 : str.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "WifiRouteCandidate(gateway=" + this.gateway + ", defaultRoute=" + this.defaultRoute + ")";
    }
}
