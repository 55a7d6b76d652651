/*
 * Path decision from MtuSelector.decide to retry at candidate index nextIndex with the MTU stored
 * there; with mtuCandidates, index 1 carries 1400. Compared by value over both fields.
 */
package app.net.socks;

public final class Reestablish implements PathDecision {
    public final int nextIndex;
    public final int mtu;

    public Reestablish(int nextIndex, int mtu) {
        this.nextIndex = nextIndex;
        this.mtu = mtu;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Reestablish)) {
            return false;
        }
        Reestablish other = (Reestablish) o;
        if (nextIndex != other.nextIndex) {
            return false;
        }
        return mtu == other.mtu;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(nextIndex) * 31;
        return Integer.hashCode(mtu) + result;
    }

    @Override
    public final String toString() {
        return "Reestablish(nextIndex=" + nextIndex + ", mtu=" + mtu + ")";
    }
}
