package app.net.socks;

public final class HevNativeExitTransition {
    public final ExitPolicy policy;
    public final ExitDisposition disposition;

    /**
     * policy is null-checked but disposition is not. hashCode calls disposition.hashCode(), so a
     * null disposition throws there.
     */
    public HevNativeExitTransition(ExitPolicy policy, ExitDisposition disposition) {
        H2.k_2.e(policy, "policy");
        this.policy = policy;
        this.disposition = disposition;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HevNativeExitTransition)) {
            return false;
        }
        HevNativeExitTransition other = (HevNativeExitTransition) o;
        if (!H2.k_2.a(policy, other.policy)) {
            return false;
        }
        return disposition == other.disposition;
    }

    @Override
    public final int hashCode() {
        int result = policy.hashCode() * 31;
        return disposition.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "HevNativeExitTransition(policy=" + policy + ", disposition=" + disposition + ")";
    }

}
