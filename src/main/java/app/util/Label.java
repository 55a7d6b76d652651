/*
 * Wraps a display string so it can serve as a map key. Equality, hashing and toString all use the
 * string itself.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

public final class Label {
    public final String label;

    public Label(String label) {
        this.label = label;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Label) && Intrinsics.areEqual(this.label, ((Label) obj).label);
    }

    @Override
    public final int hashCode() {
        // A null label throws NullPointerException here.
        return this.label.hashCode();
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
