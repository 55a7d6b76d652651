/*
 * Empty abstract subclass of a1.a, passed alongside the platform ACTION_SCROLL_TO_POSITION.
 */
package accessibility;

public abstract class ScrollToPositionAction extends a1.a {
}
