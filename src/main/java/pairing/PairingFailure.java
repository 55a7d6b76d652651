package pairing;

/**
 * Why the diagnostics' check of the paired host failed, as the diagnostics rows tell it.
 */
public enum PairingFailure {
    /** The host refused this device's sign-in. */
    FULL,
    /** The host could not be reached. */
    INVALID,
    /** The secure connection to the host failed after it answered. */
    LINKED_PROFILE,
    /** The stored sign-in cannot be sent as it is. */
    NAME,
    /** The host's certificate is no longer the paired one. */
    DISPLAY_NAME
}
