/*
 * Filled once when the class loads; after that, callers only read the shared array.
 */
package app.util;

import app.enums.EnumUtility;

// Maps enum ordinals to the branch indices used by a switch over that enum
public abstract class OrdinalMap {
    /**
     * Indexed by ordinal, holding the case number. Any entries past index 8 stay 0.
     */
    public static final int[] ordinalMap;

    static {
        // Sized from EnumUtility.values(9). If that has fewer than nine entries, the writes below
        // throw ArrayIndexOutOfBoundsException, which the NoSuchFieldError handlers do not catch.
        int[] mapping = new int[EnumUtility.values(9).length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Ordinal 6 takes case 3 out of sequence. Ordinals 2 through 5 then map to cases 4
            // through 7, ordinal 7 to 8 and ordinal 8 to 9.
            mapping[6] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[2] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[3] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[4] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[5] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[7] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[8] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        ordinalMap = mapping;
    }
}
