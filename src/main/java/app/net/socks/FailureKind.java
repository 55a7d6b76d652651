/*
 * Categories of failure reported through TlsBridgeSnapshot.failureKind, from connectivity problems
 * to stalls.
 */
package app.net.socks;

public enum FailureKind {
    CONNECTIVITY,
    SECURITY,
    PROTECTION,
    PROTOCOL,
    AUTHENTICATION,
    STALL
}
