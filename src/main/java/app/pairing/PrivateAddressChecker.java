/*
 * Parses a string strictly as four decimal octets, then tests only the first two against the
 * private IPv4 ranges. Any departure from that strict form returns false.
 */
package app.pairing;

import java.util.Iterator;
import java.util.List;

public final class PrivateAddressChecker {
    public static final PrivateAddressChecker INSTANCE = new PrivateAddressChecker();

    /**
     * Returns true for a dotted-quad IPv4 address in 10.0.0.0/8, 172.16.0.0/12 or 192.168.0.0/16.
     */
    public static boolean isPrivateAddress(String value) {
        // Empty pieces are kept, so "10..0.1" gives an empty part and a trailing dot gives a fifth
        // part, and both fail.
        List parts = kotlin.text.StringsKt.split(value, new char[]{'.'}, false, 0);
        if (parts.size() == 4) {
            byte[] octets = new byte[4];
            Iterator iterator = parts.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object item = iterator.next();
                int nextIndex = index + 1;
                Integer octet = null;
                if (index < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                String part = (String) item;
                if (part.length() == 0 || part.length() > 3) {
                    return false;
                }
                for (int position = 0; position < part.length(); position++) {
                    if (!Character.isDigit(part.charAt(position))) {
                        return false;
                    }
                }
                // Leading zeros are rejected.
                if (part.length() > 1 && kotlin.text.StringsKt.startsWith(part, '0', false)) {
                    return false;
                }
                Integer parsed = kotlin.text.StringsKt.toIntOrNull(part);
                if (parsed != null) {
                    int intValue = parsed.intValue();
                    // Values above 255, such as "256", leave octet null and fall through to return
                    // false.
                    if (intValue >= 0 && intValue < 256) {
                        octet = parsed;
                    }
                    if (octet != null) {
                        octets[index] = (byte) octet.intValue();
                        index = nextIndex;
                        continue;
                    }
                }
                return false;
            }
            // Masking undoes the signed byte storage, since 192 is held as -64.
            int first = octets[0] & 0xff;
            int second = octets[1] & 0xff;
            return first == 10 || first == 172 && 16 <= second && second < 32 || first == 192 && second == 168;
        }
        return false;
    }
}
