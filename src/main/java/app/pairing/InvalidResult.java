/*
 * A failed ValidationResult that carries a message. Equality, hashing and the Invalid(message=...)
 * string all go by that message alone.
 */
package app.pairing;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidResult implements ValidationResult {
    public final String message;

    public InvalidResult(String message) {
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InvalidResult)) {
            return false;
        }
        return Intrinsics.areEqual(this.message, ((InvalidResult) obj).message);
    }

    @Override
    public final int hashCode() {
        // A null message makes this throw NullPointerException, while equals tolerates a null
        // message through Intrinsics.areEqual.
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return "Invalid(message=" + this.message + ")";
    }
}
