package app.update;

/**
 * Why a manifest was refused: by the check itself, or by PayloadValidator.
 */
public enum VerificationReason {
    NOT_CONFIGURED,
    NO_ACTIVE_NETWORK,
    CLOCK_UNAVAILABLE,
    MANIFEST_HOST_DENIED,
    FALLBACK_SIGNING_KEY_NOT_TRUSTED,
    MANIFEST_PARSE_FAILED,
    SIGNATURE_INVALID,
    MANIFEST_EXPIRED,
    PACKAGE_MISMATCH,
    PAYLOAD_INVALID,
    HASH_INVALID,
    URL_INVALID
}
