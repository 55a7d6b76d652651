/*
 * IOException with a fixed message about a rejected six-digit pairing code, carrying the two
 * integers codeHigh and codeLow exactly as given.
 */
package pairing;

import java.io.IOException;

public final class PairingCodeRejectedException extends IOException {
    public final int codeHigh;
    public final int codeLow;

    public PairingCodeRejectedException(int codeHigh, int codeLow) {
        super("Six-digit pairing code was rejected");
        this.codeHigh = codeHigh;
        this.codeLow = codeLow;
    }
}
