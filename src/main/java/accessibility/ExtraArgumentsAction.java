package accessibility;

/**
 * Empty marker type given for the action with id 2097152.
 */
public abstract class ExtraArgumentsAction extends androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments {
}
