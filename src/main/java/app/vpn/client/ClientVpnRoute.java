/*
 * Route entry of an address string and a prefix length, with the same value semantics as
 * ClientVpnAddress. Being a distinct type, a route never equals an address.
 */
package app.vpn.client;

public final class ClientVpnRoute {
    public final String address;
    public final int prefixLength;

    public ClientVpnRoute(String address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClientVpnRoute)) {
            return false;
        }
        ClientVpnRoute clientVpnRoute = (ClientVpnRoute) other;
        return this.address.equals(clientVpnRoute.address) && this.prefixLength == clientVpnRoute.prefixLength;
    }

    public final int hashCode() {
        // For address hash h and prefix 32 the result is 31*h + 32.
        return Integer.hashCode(this.prefixLength) + (this.address.hashCode() * 31);
    }

    public final String toString() {
        return "ClientVpnRoute(address=" + this.address + ", prefixLength=" + this.prefixLength + ")";
    }
}
