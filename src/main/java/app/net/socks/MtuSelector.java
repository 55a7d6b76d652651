/*
 * Chooses the next step after a path problem. Under a BLOCK policy it keeps the TUN, or reports a
 * stall once already connected. Otherwise it moves to the next MTU in the candidate list until the
 * list runs out.
 */
package app.net.socks;

import app.pairing.NetworkPolicyAction;
import java.util.List;

public abstract class MtuSelector {
    /**
     * Descending MTUs from 1500 to 1280, matching the range buildConfig accepts for vpnMtu.
     */
    public static final List mtuCandidates;

    public static PathDecision decide(NetworkPolicyAction disconnectBehavior, List candidates, int currentAttempt, boolean alreadyConnected) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(disconnectBehavior, "disconnectBehavior");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(candidates, "candidates");

        PathDecision result;
        // Both argument checks run before the policy branch, so bad arguments throw even under
        // BLOCK.
        if (candidates.isEmpty()) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            int lastIndex = -1;
            if (!(currentAttempt >= 0 && currentAttempt < candidates.size())) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            NetworkPolicyAction blocked = NetworkPolicyAction.BLOCK;
            if (disconnectBehavior == blocked) {
                if (alreadyConnected) {
                    return StallDecision.INSTANCE;
                } else {
                    return RetainTun.INSTANCE;
                }
            } else {
                // The next index is currentAttempt + 1: with mtuCandidates, attempt 0 gives
                // Reestablish(1, 1400) and attempt 3 gives MtuExhausted.
                currentAttempt += 1;
                if (currentAttempt != -1 && currentAttempt < candidates.size()) {
                    lastIndex = currentAttempt;
                }

                if (lastIndex != -1) {
                    // Elements are read as Number, so candidates must hold numeric values.
                    result = new Reestablish(currentAttempt, ((Number) candidates.get(currentAttempt)).intValue());
                } else {
                    result = MtuExhausted.INSTANCE;
                }

                return result;
            }
        }
    }

    static {
        mtuCandidates = kotlin.collections.CollectionsKt.listOf(new Integer[]{1500, 1400, 1360, 1280});
    }

}
