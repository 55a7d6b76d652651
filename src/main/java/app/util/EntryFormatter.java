/*
 * A one-argument function that turns a map entry keyed by Label into an indented "  label = value"
 * line.
 */
package app.util;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import u2.k_2;

public final class EntryFormatter extends Lambda implements Function1 {
    /**
     * A shared instance with no state.
     */
    public static final EntryFormatter INSTANCE = new EntryFormatter(1);

    @Override
    public final Object invoke(Object obj) {
        // A key that is not a Label fails the cast below with ClassCastException. For key
        // Label("port") and value 443 the result is "  port = 443".
        Map.Entry entry = (Map.Entry) obj;
        Intrinsics.checkNotNullParameter(entry, "entry");
        Object value = entry.getValue();
        // Byte arrays are joined element by element, everything else uses its string form
        Object valueOf = value instanceof byte[] ? k_2.W((byte[]) value, ", ", null, 56) : String.valueOf(entry.getValue());
        return "  " + ((Label) entry.getKey()).label + " = " + valueOf;
    }

    public EntryFormatter(int arity) {
        super(arity);
    }
}
