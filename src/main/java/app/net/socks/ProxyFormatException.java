/*
 * IOException subtype that carries a message and no cause.
 */
package app.net.socks;

import java.io.IOException;

public final class ProxyFormatException extends IOException {
    public ProxyFormatException(String message) {
        super(message);
    }
}
