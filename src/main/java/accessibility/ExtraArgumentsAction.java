/*
 * Empty abstract subclass of a1.a, passed as the command class for the 2097152 action.
 */
package accessibility;

public abstract class ExtraArgumentsAction extends a1.a {
}
