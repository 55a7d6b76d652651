package dns;

/**
 * Reading DNS messages (RFC 1035) as they come off the wire.
 */
public final class DnsWire {
    private DnsWire() {
    }

    /** The big-endian 16-bit value at offset. */
    public static int readUInt16(int offset, byte[] message) {
        return ((message[offset] & 0xff) << 8) | (message[offset + 1] & 0xff);
    }

    /**
     * The offset just past the name that starts at offset, within the first length bytes: labels
     * of up to 63 bytes, ended by a zero byte or by a compression pointer (two bytes). Null when
     * the name is malformed or runs past length.
     */
    public static Integer skipName(byte[] message, int length, int offset) {
        int position = offset;
        while (position < length) {
            int labelLength = message[position] & 0xff;
            if (labelLength == 0) {
                return position + 1;
            }
            if ((labelLength & 0xc0) == 0xc0) {
                return position + 2 <= length ? position + 2 : null;
            }
            if (labelLength > 63) {
                return null;
            }
            position += 1 + labelLength;
        }
        return null;
    }
}
