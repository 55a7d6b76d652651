/*
 * Holds one encrypted pairing payload as a nonce and a ciphertext byte array, with equals,
 * hashCode and a toString that prints both arrays element by element.
 */
package app.pairing;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class EncryptedPayload {
    public final byte[] ciphertext;
    public final byte[] nonce;

    /**
     * The nonce comes first here, although the ciphertext field is declared first. Both arrays are
     * stored as passed.
     */
    public EncryptedPayload(byte[] nonce, byte[] ciphertext) {
        this.nonce = nonce;
        this.ciphertext = ciphertext;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncryptedPayload)) {
            return false;
        }
        EncryptedPayload encryptedPayload = (EncryptedPayload) obj;
        if (!Intrinsics.areEqual(this.nonce, encryptedPayload.nonce)) {
            return false;
        }
        return Intrinsics.areEqual(this.ciphertext, encryptedPayload.ciphertext);
    }

    @Override
    public final int hashCode() {
        // Hashes the array contents as 31 * hash(nonce) + hash(ciphertext). Two empty arrays give
        // 31 * 1 + 1 = 32, and a null array counts as 0.
        return Arrays.hashCode(this.ciphertext) + (Arrays.hashCode(this.nonce) * 31);
    }

    @Override
    public final String toString() {
        return "EncryptedPairingPayload(nonce=" + Arrays.toString(this.nonce) + ", ciphertext=" + Arrays.toString(this.ciphertext) + ")";
    }
}
