/*
 * Creates one SecureRandom at class load, shared through getRandom and PairingBigIntUtil.
 */
package app.pairing;

import java.security.SecureRandom;

public abstract class SecureRandomHolder {
    public static final SecureRandom random = new SecureRandom();

    public static SecureRandom getRandom() {
        return random;
    }
}
