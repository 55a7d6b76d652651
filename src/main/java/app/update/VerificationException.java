package app.update;

/**
 * A refused manifest, with the reason.
 */
public final class VerificationException extends RuntimeException {
    public final VerificationReason reason;

    public VerificationException(VerificationReason reason) {
        super(reason.name());
        this.reason = reason;
    }
}
