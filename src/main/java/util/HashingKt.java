/*
 * Gives seven static names to four forwarding calls into e_2. Each add*Hash method and its mix*
 * twin pass the same arguments to the same method and return its result unchanged.
 */
package util;

import B.e_2;

/**
 * The outlined data-class hashCode step (see B.e_2) under the names the control plane's value
 * classes call.
 */
public final class HashingKt {
    private HashingKt() {
    }

    public static int addStringHash(int hash, int multiplier, String value) {
        return e_2.d(hash, multiplier, value);
    }

    public static int addLongHash(int hash, int multiplier, long value) {
        return e_2.c(hash, multiplier, value);
    }

    public static int addBooleanHash(int hash, int multiplier, boolean value) {
        return e_2.e(hash, multiplier, value);
    }

    public static int mixString(int hash, int multiplier, String value) {
        return e_2.d(hash, multiplier, value);
    }

    public static int mixLong(int hash, int multiplier, long value) {
        return e_2.c(hash, multiplier, value);
    }

    public static int mixBoolean(int hash, int multiplier, boolean value) {
        return e_2.e(hash, multiplier, value);
    }

    /**
     * Unlike the other helpers, this one takes the value first and passes its three ints to b in
     * the order received.
     */
    public static int mixInt(int value, int hash, int multiplier) {
        return e_2.b(value, hash, multiplier);
    }
}
