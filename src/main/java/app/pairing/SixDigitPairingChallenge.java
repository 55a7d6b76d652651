/*
 * Groups a salt, a server public value and an expiry time for one pairing challenge. The
 * constructor keeps the given arrays without copying them, so later changes by their owner show
 * through. hashCode and toString read the array contents, and toString prints each byte as a
 * signed decimal.
 */
package app.pairing;

import java.util.Arrays;
import java.util.Objects;

public final class SixDigitPairingChallenge {
    public final byte[] salt;
    public final byte[] serverPublic;
    /**
     * The unit of expiresAt is set by whoever builds the challenge; this class only stores it,
     * compares it and hashes it.
     */
    public final long expiresAt;

    public SixDigitPairingChallenge(byte[] salt, byte[] serverPublic, long expiresAt) {
        this.salt = salt;
        this.serverPublic = serverPublic;
        this.expiresAt = expiresAt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SixDigitPairingChallenge)) {
            return false;
        }
        SixDigitPairingChallenge challenge = (SixDigitPairingChallenge) other;
        if (!Objects.equals(salt, challenge.salt)) {
            return false;
        }
        if (!Objects.equals(serverPublic, challenge.serverPublic)) {
            return false;
        }
        return expiresAt == challenge.expiresAt;
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(salt) * 31;
        result = (Arrays.hashCode(serverPublic) + result) * 31;
        return Long.hashCode(expiresAt) + result;
    }

    @Override
    public final String toString() {
        return "SixDigitPairingChallenge(salt=" + Arrays.toString(salt) + ", serverPublic="
                + Arrays.toString(serverPublic) + ", expiresAt=" + expiresAt + ")";
    }
}
