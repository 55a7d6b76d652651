/*
 * Value pair of an address string and a prefix length, equal to another exactly when both parts
 * match.
 */
package app.vpn.client;

public final class ClientVpnAddress {
    public final String address;
    public final int prefixLength;

    public ClientVpnAddress(String address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClientVpnAddress)) {
            return false;
        }
        ClientVpnAddress clientVpnAddress = (ClientVpnAddress) other;
        return this.address.equals(clientVpnAddress.address) && this.prefixLength == clientVpnAddress.prefixLength;
    }

    public final int hashCode() {
        // The hash is address.hashCode() times 31 plus the prefix, so prefix 24 gives 31*h + 24.
        // It stays consistent with equals because both read only the two fields.
        return Integer.hashCode(this.prefixLength) + (this.address.hashCode() * 31);
    }

    public final String toString() {
        return "ClientVpnAddress(address=" + this.address + ", prefixLength=" + this.prefixLength + ")";
    }
}
