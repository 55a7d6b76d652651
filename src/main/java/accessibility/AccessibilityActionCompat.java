/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction together with an integer action id,
 * and builds a table of standard actions when the class loads. The static block runs its
 * constructor calls in order, but only eight results are kept in public constants. Actions with no
 * platform object, or whose platform constant needs a newer SDK than the device runs, get a fresh
 * AccessibilityAction built from their id. Equality and hashing follow the wrapped platform
 * action, while toString names the action through NodeInfoWrapper.actionName and falls back to the
 * action's label.
 */
package accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {

    /**
     * Never null once constructed, because the constructor builds a new platform action when given
     * null; equals, hashCode and toString all read it.
     */
    public final Object mAction;
    /**
     * Holds the action id despite its name; toString looks the action's name up from this value,
     * and equals ignores it.
     */
    public final int mLabel;

    /**
     * Assigned once each in the static block; the four directional scrolls wrap platform
     * constants, the other four are built from plain ids.
     */
    public static final AccessibilityActionCompat ACTION_ACCESSIBILITY_FOCUS;
    public static final AccessibilityActionCompat ACTION_CLEAR_ACCESSIBILITY_FOCUS;
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;
    public static final AccessibilityActionCompat ACTION_SCROLL_LEFT;
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;
    public static final AccessibilityActionCompat ACTION_SCROLL_RIGHT;

    // Actions without a field are created here but not retained.
    static {
        // Ids 1 through 2097152 double at each step, so each of these actions occupies a single
        // bit; with a null action the constructor builds a platform action from the id and a null
        // label.
        new AccessibilityActionCompat((Object) null, 1, (String) null, null);
        new AccessibilityActionCompat((Object) null, 2, (String) null, null);
        new AccessibilityActionCompat((Object) null, 4, (String) null, null);
        new AccessibilityActionCompat((Object) null, 8, (String) null, null);
        new AccessibilityActionCompat((Object) null, 16, (String) null, null);
        new AccessibilityActionCompat((Object) null, 32, (String) null, null);
        ACTION_ACCESSIBILITY_FOCUS = new AccessibilityActionCompat((Object) null, 64, (String) null, null);
        ACTION_CLEAR_ACCESSIBILITY_FOCUS = new AccessibilityActionCompat((Object) null, 128, (String) null, null);
        new AccessibilityActionCompat((Object) null, 256, (String) null, NextAtMovementGranularityAction.class);
        new AccessibilityActionCompat((Object) null, 512, (String) null, NextAtMovementGranularityAction.class);
        new AccessibilityActionCompat((Object) null, 1024, (String) null, HtmlNavigationAction.class);
        new AccessibilityActionCompat((Object) null, 2048, (String) null, HtmlNavigationAction.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat((Object) null, 4096, (String) null, null);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat((Object) null, 8192, (String) null, null);
        new AccessibilityActionCompat((Object) null, 16384, (String) null, null);
        new AccessibilityActionCompat((Object) null, 32768, (String) null, null);
        new AccessibilityActionCompat((Object) null, 65536, (String) null, null);
        new AccessibilityActionCompat((Object) null, 131072, (String) null, SetTextAction.class);
        new AccessibilityActionCompat((Object) null, 262144, (String) null, null);
        new AccessibilityActionCompat((Object) null, 524288, (String) null, null);
        new AccessibilityActionCompat((Object) null, 1048576, (String) null, null);
        new AccessibilityActionCompat((Object) null, 2097152, (String) null, ExtraArgumentsAction.class);
        // From here on the platform's own AccessibilityAction constants are wrapped as they are,
        // paired with the matching android.R.id value as the id.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN, android.R.id.accessibilityActionShowOnScreen, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION, android.R.id.accessibilityActionScrollToPosition, null, ScrollToPositionAction.class);
        ACTION_SCROLL_UP = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP, android.R.id.accessibilityActionScrollUp, null, null);
        ACTION_SCROLL_LEFT = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT, android.R.id.accessibilityActionScrollLeft, null, null);
        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN, android.R.id.accessibilityActionScrollDown, null, null);
        ACTION_SCROLL_RIGHT = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT, android.R.id.accessibilityActionScrollRight, null, null);
        // Below SDK 29 null is passed, so the constructor builds new
        // AccessibilityAction(android.R.id.accessibilityActionPageUp, null) instead; the SDK 28,
        // 30, 32, 33 and 34 gates below follow the same pattern.
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null, android.R.id.accessibilityActionPageUp, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK, android.R.id.accessibilityActionContextClick, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS, android.R.id.accessibilityActionSetProgress, null, SetProgressAction.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW, android.R.id.accessibilityActionMoveWindow, null, MoveWindowAction.class);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, null, null);
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, null, null);
        // On SDK 34 and above the wrapped object comes from c.a.a(); below that, one is built from
        // the scroll-in-direction id.
        new AccessibilityActionCompat(Build.VERSION.SDK_INT >= 34 ? c.a.a() : null, android.R.id.accessibilityActionScrollInDirection, null, null);
    }

    /**
     * Builds a custom action from a caller-chosen id and label, always creating a new platform
     * action because no existing one is passed.
     */
    public AccessibilityActionCompat(String label, int actionId) {
        this((Object) null, actionId, label, null);
    }

    /**
     * Keeps the given platform object when non-null, otherwise creates one from actionId and
     * label; either way the id is stored in mLabel.
     */
    public AccessibilityActionCompat(Object action, int actionId, String label, Class commandClass) {
        this.mLabel = actionId;
        if (action == null) {
            this.mAction = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        } else {
            this.mAction = action;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object otherAction = ((AccessibilityActionCompat) other).mAction;
        Object action = this.mAction;
        if (action == null) {
            if (otherAction != null) {
                return false;
            }
        } else if (!action.equals(otherAction)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object action = this.mAction;
        return action != null ? action.hashCode() : 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AccessibilityActionCompat: ");
        String actionName = NodeInfoWrapper.actionName(this.mLabel);
        if (actionName.equals("ACTION_UNKNOWN") && ((AccessibilityNodeInfo.AccessibilityAction) this.mAction).getLabel() != null) {
            actionName = ((AccessibilityNodeInfo.AccessibilityAction) this.mAction).getLabel().toString();
        }
        sb.append(actionName);
        return sb.toString();
    }
}
