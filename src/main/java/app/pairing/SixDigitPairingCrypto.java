/*
 * Checks the nonce, ciphertext and session-key sizes before deriving any key, then opens the
 * payload with an AES-256 key. A payload sealed with a different context string, another key, or
 * an altered nonce or ciphertext fails authentication. In that case doFinal throws
 * AEADBadTagException, a BadPaddingException, and returns no data.
 */
package app.pairing;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an AES-GCM pairing payload with a key derived from the pairing session key.
 */
public abstract class SixDigitPairingCrypto {
    public static final byte[] CONTEXT_INFO = "D,Nova six-digit pairing profile v1".getBytes(StandardCharsets.UTF_8);

    public static byte[] decrypt(byte[] secret, EncryptedPayload payload) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] nonce = payload.nonce;
        if (nonce.length != 12) {
            throw new IllegalArgumentException("Invalid pairing nonce");
        }
        byte[] ciphertext = payload.ciphertext;
        int length = ciphertext.length;
        // The ciphertext ends with the 16-byte GCM tag, so 17 to 4112 bytes leaves 1 to 4096 bytes
        // of plaintext.
        if (17 > length || length >= 4113) {
            throw new IllegalArgumentException("Invalid pairing payload");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (secret.length != 32) {
            throw new IllegalArgumentException("Invalid pairing session key");
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] context = CONTEXT_INFO;
        // AES key = SHA-256(context || secret); the context is also the associated data.
        int contextLength = context.length;
        int secretLength = secret.length;
        // copyOf pads the context with zeros out to the combined length, and arraycopy then fills
        // that tail with the 32 secret bytes.
        byte[] keyMaterial = Arrays.copyOf(context, contextLength + secretLength);
        System.arraycopy(secret, 0, keyMaterial, contextLength, secretLength);
        byte[] key = digest.digest(keyMaterial);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        // Associated data must be supplied before doFinal, which checks the tag and returns
        // plaintext 16 bytes shorter than the ciphertext.
        cipher.updateAAD(context);
        return cipher.doFinal(ciphertext);
    }
}
