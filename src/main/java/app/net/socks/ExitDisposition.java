/*
 * Classifies the exit recorded in a HevNativeExitTransition as ignored, requested or unexpected.
 */
package app.net.socks;

public enum ExitDisposition {
    IGNORED,
    REQUESTED,
    UNEXPECTED
}
