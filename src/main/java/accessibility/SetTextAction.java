/*
 * Empty abstract subclass of a1.a, passed for the 131072 action.
 */
package accessibility;

public abstract class SetTextAction extends a1.a {
}
