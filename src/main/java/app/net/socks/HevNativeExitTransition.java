/*
 * Immutable pair of the TunnelLifecycle policy in force and the ExitDisposition assigned to a
 * native exit, compared by value over both fields.
 */
package app.net.socks;

public final class HevNativeExitTransition {
    public final TunnelLifecycle policy;
    public final ExitDisposition disposition;

    public HevNativeExitTransition(TunnelLifecycle policy, ExitDisposition disposition) {
        // A null policy is rejected here, so equals and hashCode can use it freely; disposition is
        // not checked, but hashCode dereferences it.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(policy, "policy");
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
        if (!kotlin.jvm.internal.Intrinsics.areEqual(policy, other.policy)) {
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
