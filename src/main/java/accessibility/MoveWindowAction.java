package accessibility;

/**
 * Empty marker type given for the platform move-window action.
 */
public abstract class MoveWindowAction extends androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments {
}
