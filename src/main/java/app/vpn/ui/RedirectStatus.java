/*
 * Four outcomes: no redirect, cancelled, redirected, or redirect cancelled.
 */
package app.vpn.ui;

public enum RedirectStatus {
    None,
    Cancelled,
    Redirected,
    RedirectCancelled
}
