/*
 * Signals a bridge I/O failure tagged with an ErrorKind, so callers can tell authentication errors
 * from protocol errors without parsing the message text.
 */
package app.net.socks;

import java.io.IOException;

public final class BridgeException extends IOException {
    public final ErrorKind kind;

    public BridgeException(ErrorKind kind, String message) {
        super(message, (Throwable) null);
        this.kind = kind;
    }

    public BridgeException(ErrorKind kind, String message, IOException cause) {
        super(message, cause);
        this.kind = kind;
    }

}
