package app.pairing;

/**
 * The profile passed every check; one shared instance, compared by equals.
 */
public final class ValidationSuccess implements ValidationResult {
    public static final ValidationSuccess INSTANCE = new ValidationSuccess();

    private ValidationSuccess() {
    }

    @Override
    public final String toString() {
        return "Valid";
    }
}
