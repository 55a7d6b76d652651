package accessibility;

/**
 * Empty marker type given for the granularity movement actions, ids 256 and 512.
 */
public abstract class NextAtMovementGranularityAction extends androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments {
}
