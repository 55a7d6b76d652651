/*
 * Stateless success outcome of a connect attempt, shared through the single INSTANCE.
 */
package app.net.socks;

public final class Completed extends ConnectResult {
    public static final Completed INSTANCE = new Completed();
}
