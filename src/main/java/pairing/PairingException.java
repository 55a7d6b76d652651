/*
 * IOException subclass for pairing failures that carries only a caller-supplied message.
 */
package pairing;

import java.io.IOException;

public final class PairingException extends IOException {
    public PairingException(String message) {
        super(message);
    }
}
