/*
 * Reads the server's frames in a pairing exchange from a raw InputStream. Each frame starts with a
 * four-byte ASCII tag, compared with MessageDigest.isEqual, followed by big-endian fields read
 * through a DataInputStream. readSuccess parses the challenge frame and readResponse parses the
 * verdict frame. Both rely on readFully for exact byte counts and on readSizedField for bounded
 * length-prefixed fields, and any mismatch or short stream ends in IOException.
 */
package app.pairing;

import kotlin.ranges.RangesKt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import kotlin.jvm.internal.Intrinsics;

public abstract class PairingStreams {
    /**
     * Four-byte frame tags, encoded from US-ASCII strings when the class loads.
     */
    public static final byte[] HELLO_MAGIC;
    public static final byte[] PAIR_MAGIC;
    public static final byte[] RESPONSE_MAGIC;
    public static final byte[] SUCCESS_MAGIC;

    static {
        Charset charset = StandardCharsets.US_ASCII;
        Intrinsics.checkNotNullExpressionValue(charset, "US_ASCII");
        byte[] bytes = "DNC1".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        HELLO_MAGIC = bytes;
        byte[] bytes2 = "DNS1".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
        SUCCESS_MAGIC = bytes2;
        byte[] bytes3 = "DNP1".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes3, "getBytes(...)");
        PAIR_MAGIC = bytes3;
        byte[] bytes4 = "DNR1".getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes4, "getBytes(...)");
        RESPONSE_MAGIC = bytes4;
    }

    /**
     * Frame layout: the tag, one length byte that must be 16, that many salt bytes, a sized field
     * of up to 512 bytes, then an eight-byte long. The arguments are evaluated left to right,
     * which matches this wire order.
     */
    public static final SixDigitPairingChallenge readSuccess(InputStream inputStream) throws IOException {
        boolean isEqual = MessageDigest.isEqual(readFully(inputStream, SUCCESS_MAGIC.length), SUCCESS_MAGIC);
        if (!isEqual) {
            throw new IOException("Invalid pairing protocol");
        }
        // The stream is wrapped only after the tag is consumed. DataInputStream adds no buffering,
        // so reading continues at the next byte.
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        int readUnsignedByte = dataInputStream.readUnsignedByte();
        if (readUnsignedByte == 16) {
            return new SixDigitPairingChallenge(readFully(dataInputStream, readUnsignedByte), readSizedField(dataInputStream, 512), dataInputStream.readLong());
        }
        throw new IOException("Invalid pairing salt");
    }

    public static final byte[] readFully(InputStream inputStream, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            // A read that returns 0 just loops again; only -1 counts as end of stream. A length of
            // 0 returns an empty array without reading.
            int read = inputStream.read(buffer, offset, length - offset);
            if (read < 0) {
                throw new IOException("Unexpected end of pairing stream");
            } else if (read != 0) {
                offset += read;
            }
        }
        return buffer;
    }

    public static final PairingResponse readResponse(InputStream inputStream) throws IOException {
        boolean isEqual = MessageDigest.isEqual(readFully(inputStream, RESPONSE_MAGIC.length), RESPONSE_MAGIC);
        if (!isEqual) {
            throw new IOException("Invalid pairing protocol");
        }
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        // false means rejected: a four-byte delay clamped to 0..60000, so 90000 becomes 60000 and
        // -5 becomes 0, then an unsigned byte capped at 5.
        if (!dataInputStream.readBoolean()) {
            return new PairingRejected(RangesKt.coerceIn(dataInputStream.readInt(), 0, 60000), Math.min(dataInputStream.readUnsignedByte(), 5));
        }
        // Accepted layout: a proof of 1 to 64 bytes, a nonce length byte that must be 12, the
        // nonce itself, then ciphertext of 1 to 4112 bytes.
        byte[] readSizedField = readSizedField(dataInputStream, 64);
        int readUnsignedByte = dataInputStream.readUnsignedByte();
        if (readUnsignedByte == 12) {
            return new PairingAccepted(readSizedField, new EncryptedPayload(readFully(dataInputStream, readUnsignedByte), readSizedField(dataInputStream, 4112)));
        }
        throw new IOException("Invalid pairing nonce");
    }

    // Reads a field prefixed by an unsigned 16-bit length between 1 and maxSize
    public static final byte[] readSizedField(DataInputStream dataInputStream, int maxSize) throws IOException {
        int readUnsignedShort = dataInputStream.readUnsignedShort();
        // A length of zero is rejected. With maxSize 64, a prefix of 64 passes and 65 throws.
        if (1 <= readUnsignedShort && readUnsignedShort < maxSize + 1) {
            return readFully(dataInputStream, readUnsignedShort);
        }
        throw new IOException("Invalid pairing field size");
    }
}
