package app.pairing;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public abstract class PairingBigIntUtil {
    public static final java.security.SecureRandom random = SecureRandomHolder.random;
    public static final byte[] PAIRING_CONTEXT = "D,Nova pairing v1".getBytes(StandardCharsets.UTF_8);

    /**
     * Big-endian magnitude without the sign byte that BigInteger adds for a set top bit.
     */
    public static final byte[] toUnsignedBytes(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // Example: 255 gives toByteArray {0x00, 0xFF} and returns {0xFF}. Zero stays {0x00}, since
        // single-byte arrays are returned as they are.
        return bytes.length > 1 && bytes[0] == 0 ? kotlin.collections.ArraysKt.copyOfRange(bytes, 1, bytes.length) : bytes;
    }
}
