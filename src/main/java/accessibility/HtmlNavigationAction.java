/*
 * Empty abstract subclass of a1.a, passed for the 1024 and 2048 actions.
 */
package accessibility;

public abstract class HtmlNavigationAction extends a1.a {
}
