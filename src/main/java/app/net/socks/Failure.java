/*
 * Failure outcome of a connect attempt, holding the name of the stage where it stopped and the
 * error. Equality and hashing cover both fields.
 */
package app.net.socks;

public final class Failure extends ConnectResult {
    public final Throwable error;
    public final String stage;

    public Failure(String stage, Throwable error) {
        this.stage = stage;
        this.error = error;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Failure)) {
            return false;
        }
        Failure other = (Failure) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(stage, other.stage)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(error, other.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // stage must be non-null because it is dereferenced here, while equals tolerates null; a
        // null error adds 0.
        int result = stage.hashCode() * 31;
        return result + (error == null ? 0 : error.hashCode());
    }

    @Override
    public final String toString() {
        return "Failure(stage=" + stage + ", error=" + error + ")";
    }
}
