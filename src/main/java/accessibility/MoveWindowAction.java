/*
 * Empty abstract subclass of a1.a, passed alongside the platform ACTION_MOVE_WINDOW.
 */
package accessibility;

public abstract class MoveWindowAction extends a1.a {
}
