/*
 * Empty abstract subclass of a1.a, passed for the 256 and 512 actions.
 */
package accessibility;

public abstract class NextAtMovementGranularityAction extends a1.a {
}
