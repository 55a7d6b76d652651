/*
 * Bundle of an address list, a route list and an ApplicationScope, compared by value. The two
 * lists go through Intrinsics.areEqual, which is null-safe and uses List.equals element by element
 * in order. The scope is compared by enum identity.
 */
package app.vpn.client;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ClientVpnRoutingPolicy {
    public final List addresses;
    public final List routes;
    public final ApplicationScope scope;

    public ClientVpnRoutingPolicy(List addresses, List routes, ApplicationScope scope) {
        this.addresses = addresses;
        this.routes = routes;
        this.scope = scope;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClientVpnRoutingPolicy)) {
            return false;
        }
        ClientVpnRoutingPolicy clientVpnRoutingPolicy = (ClientVpnRoutingPolicy) other;
        if (!Intrinsics.areEqual(this.addresses, clientVpnRoutingPolicy.addresses)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.routes, clientVpnRoutingPolicy.routes)) {
            return false;
        }
        return this.scope == clientVpnRoutingPolicy.scope;
    }

    public final int hashCode() {
        // Combines as (addresses*31 + routes)*31 + scope, so list hashes a and r with scope hash s
        // give 961a + 31r + s.
        return this.scope.hashCode() + ((this.routes.hashCode() + (this.addresses.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "ClientVpnRoutingPolicy(addresses=" + this.addresses + ", routes=" + this.routes + ", applicationScope=" + this.scope + ")";
    }
}
