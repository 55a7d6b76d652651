package app.util;

/**
 * The steps of a data class hashCode: each adds one field's hash to the running hash and
 * multiplies by the factor (31).
 */
public final class HashMixer {
    private HashMixer() {
    }

    public static int mixString(int hash, int factor, String value) {
        return (hash + value.hashCode()) * factor;
    }

    public static int mixLong(int hash, int factor, long value) {
        return (hash + Long.hashCode(value)) * factor;
    }

    public static int mixInt(int value, int hash, int factor) {
        return (hash + Integer.hashCode(value)) * factor;
    }
}
