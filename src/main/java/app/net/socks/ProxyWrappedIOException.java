/*
 * IOException keeping a message and cause; ProxyErrorClassifier maps it to PROTOCOL.
 */
package app.net.socks;

import java.io.IOException;

public final class ProxyWrappedIOException extends IOException {
    public ProxyWrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
