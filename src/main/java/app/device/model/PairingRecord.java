/*
 * Mutable record of an alias, an address and a list of keys, compared by value over all three
 * fields.
 */
package app.device.model;

import java.util.List;
import java.util.Objects;

public final class PairingRecord {
    public String alias;
    public String address;
    public List keys;
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PairingRecord)) return false;
        PairingRecord that = (PairingRecord) other;
        return Objects.equals(this.alias, that.alias) && Objects.equals(this.address, that.address) && Objects.equals(this.keys, that.keys);
    }
    @Override
    public final int hashCode() {
        // Uses the same fields as equals with null-tolerant helpers, so the two stay consistent.
        return Objects.hash(this.alias, this.address, this.keys);
    }
}
