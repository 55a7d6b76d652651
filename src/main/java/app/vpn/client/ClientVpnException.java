package app.vpn.client;

import app.net.socks.FailureKind;

/**
 * Carries a FailureKind alongside message and cause, so handlers can branch on the failure reason.
 */
public final class ClientVpnException extends IllegalStateException {
    public final FailureKind reason;

    public ClientVpnException(FailureKind reason, String message, Throwable cause) {
        super(message, cause);
        H2.k_2.e(message, "message");
        H2.k_2.e(cause, "cause");
        this.reason = reason;
    }
}
