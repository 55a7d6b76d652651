/*
 * Stored by name in preferences, so renaming a constant turns saved answers back into UNKNOWN.
 */
package app.control;

public enum TelemetryConsent {
    UNKNOWN,
    ACCEPTED,
    DECLINED;

    TelemetryConsent() {}
}
