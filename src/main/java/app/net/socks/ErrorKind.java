/*
 * Classifies a BridgeException as either an authentication error or a protocol error.
 */
package app.net.socks;

public enum ErrorKind {
    AUTHENTICATION,
    PROTOCOL
}
