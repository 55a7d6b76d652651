/*
 * Normalizes a pairing code typed by a user: it keeps only the digits and requires exactly six of
 * them.
 */
package app.pairing;

import kotlin.text.Regex;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public abstract class PairingCodes {
    public static final Regex PAIRING_CODE_PATTERN = new Regex("\\d{6}");

    /**
     * Separators are dropped before matching. "123-456" returns "123456", but "12 345" leaves five
     * digits and throws IllegalArgumentException rather than IOException.
     */
    public static final String parsePairingCode(String value) throws IOException {
        Intrinsics.checkNotNullParameter(value, "value");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char charAt = value.charAt(i);
            if (Character.isDigit(charAt)) {
                sb.append(charAt);
            }
        }
        String digits = sb.toString();
        if (PAIRING_CODE_PATTERN.matches(digits)) {
            return digits;
        }
        throw new IllegalArgumentException("Pairing code must contain exactly six digits");
    }
}
