/*
 * Empty abstract subclass of a1.a, passed alongside the platform ACTION_SET_PROGRESS.
 */
package accessibility;

public abstract class SetProgressAction extends a1.a {
}
