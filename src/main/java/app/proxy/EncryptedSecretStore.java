/*
 * Keeps small byte secrets in a private SharedPreferences file, encrypted with AES-GCM under a
 * 256-bit key held in the Android Keystore. put encrypts with an IV chosen by the cipher and
 * stores that IV in front of the ciphertext. get parses that layout and decrypts, turning every
 * failure into null. Both paths get the key from getOrCreateSecretKey, which creates it on first
 * use under a fixed alias.
 */
package app.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class EncryptedSecretStore {
    public final SharedPreferences prefs;
    /**
     * Changing this alias causes a new key to be generated, after which every existing entry fails
     * GCM authentication and get returns null for it.
     */
    public final String masterKeyAlias;

    public EncryptedSecretStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = context.getSharedPreferences("lanbeno_encrypted_secrets", 0);
        this.masterKeyAlias = "lanbeno.master.aes.v1";
    }

    public final void remove(String key) {
        this.prefs.edit().remove(key).apply();
    }

    // Stored value layout: [iv length][iv][ciphertext], Base64 without line wrapping.
    // Returns null when the entry is missing or cannot be decrypted.
    public final byte[] get(String key) {
        SharedPreferences prefs = this.prefs;
        Object o = null;
        String string = prefs.getString(key, null);
        if (string == null) {
            return null;
        }
        Object o1;
        l1: {
            try {
                byte[] decoded = Base64.decode(string, 2);
                Intrinsics.checkNotNull(decoded);
                if (decoded.length == 0) {
                    throw new NoSuchElementException("Array is empty.");
                }
                // The first byte is read unsigned. Only IV lengths 12 to 16 are accepted, and at
                // least one byte must follow the IV. With a 12-byte IV, bytes 1..12 are the IV and
                // the ciphertext starts at index 13.
                int ivLength = decoded[0] & 0xff;
                if (12 <= ivLength && ivLength < 17) {
                    int length = decoded.length;
                    int ivEnd = ivLength + 1;
                    if (length > ivEnd) {
                        byte[] iv = ArraysKt.copyOfRange(decoded, 1, ivEnd);
                        byte[] cipherText = ArraysKt.copyOfRange(decoded, ivEnd, decoded.length);
                        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                        // Mode 2 is decrypt with a 128-bit tag. A wrong key or altered bytes make
                        // doFinal throw, which ends as null below.
                        instance.init(2, getOrCreateSecretKey(), new GCMParameterSpec(128, iv));
                        o1 = instance.doFinal(cipherText);
                        break l1;
                    }
                }
                throw new IllegalArgumentException("Failed requirement.");
            } catch (Throwable e) {
                o1 = ResultKt.createFailure(e);
            }
        }
        // Any exception, including malformed Base64 or a too-short payload, yields null instead of
        // propagating.
        return (byte[]) (!(o1 instanceof Result.Failure) ? o1 : o);
    }

    /**
     * Synchronized so that two threads using this object cannot both find no key and each generate
     * one.
     */
    public final synchronized SecretKey getOrCreateSecretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
        SecretKey key = null;
        instance.load(null);
        Key key1 = instance.getKey(this.masterKeyAlias, null);
        if (key1 instanceof SecretKey) {
            key = (SecretKey) key1;
        }
        if (key != null) {
            return key;
        }
        KeyGenerator instance1 = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 combines encrypt and decrypt. The key is limited to GCM without padding, which
        // matches the transformation that put and get request.
        instance1.init(new KeyGenParameterSpec.Builder(this.masterKeyAlias, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding")
                .setKeySize(256).build());
        SecretKey key2 = instance1.generateKey();
        Intrinsics.checkNotNullExpressionValue(key2, "run(...)");
        return key2;
    }

    /** The control plane's name for {@link #put}. */
    public final void set(String key, byte[] value) {
        put(key, value);
    }

    public final void put(String key, byte[] value) {
        try {
            try {
                // Keys are limited to 1 to 96 letters, digits, underscores, dots or hyphens; any
                // other key throws before encryption, though value is still zeroed.
                Pattern pattern = Pattern.compile("[A-Za-z0-9_.-]{1,96}");
                Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                if (!pattern.matcher(key).matches()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 1 is encrypt. No IV is passed, so the cipher generates a fresh one for each
                // call, and the code reads it back with getIV.
                instance.init(1, getOrCreateSecretKey());
                byte[] encrypted = instance.doFinal(value);
                // The array is sized as the IV length plus one plus the ciphertext length. The
                // length byte is cast down to a byte, and get reads it back unsigned.
                byte[] payload = new byte[instance.getIV().length + 1 + encrypted.length];
                payload[0] = (byte) instance.getIV().length;
                byte[] iv = instance.getIV();
                Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
                System.arraycopy(iv, 0, payload, 1, iv.length);
                System.arraycopy(encrypted, 0, payload, instance.getIV().length + 1, encrypted.length);
                this.prefs.edit().putString(key, Base64.encodeToString(payload, 2)).apply();
            } finally {
                // Runs even when validation or encryption throws, so value is all zeros when put
                // returns or throws, and the caller must not reuse it.
                Arrays.fill(value, 0, value.length, (byte) 0);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws the given Throwable unchanged, which lets put pass on checked keystore and cipher
     * exceptions without declaring them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
