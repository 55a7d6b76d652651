/*
 * IllegalStateException tagged with a FailureKind. Message and cause are checked non-null after
 * the superclass is built, while the reason is stored unchecked.
 */
package app.vpn.client;

import app.net.socks.FailureKind;
import kotlin.jvm.internal.Intrinsics;

public final class ClientVpnException extends IllegalStateException {
    public final FailureKind reason;

    public ClientVpnException(FailureKind reason, String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(cause, "cause");
        this.reason = reason;
    }
}
