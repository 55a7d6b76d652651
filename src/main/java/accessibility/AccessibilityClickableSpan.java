/*
 * A ClickableSpan that, when clicked, performs a fixed accessibility action on its owner's node
 * and passes its own span id in the action arguments.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final NodeInfoWrapper owner;
    public final int actionId;

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        // The clicked view is ignored; the action always goes to the owner wrapper's nodeInfo.
        this.owner.nodeInfo.performAction(this.actionId, bundle);
    }

    public AccessibilityClickableSpan(int spanId, NodeInfoWrapper nodeInfoWrapper, int actionId) {
        this.spanId = spanId;
        this.owner = nodeInfoWrapper;
        this.actionId = actionId;
    }
}
