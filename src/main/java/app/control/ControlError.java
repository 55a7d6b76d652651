/*
 * Names seven failure categories, from missing configuration through an expired control or a
 * variant mismatch.
 */
package app.control;

public enum ControlError {
    CONFIGURATION_MISSING,
    ENVELOPE_INVALID,
    PUBLIC_KEY_INVALID,
    SIGNATURE_INVALID,
    PAYLOAD_INVALID,
    EXPIRED,
    VARIANT_MISMATCH
}
