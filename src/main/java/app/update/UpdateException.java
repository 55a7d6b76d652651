package app.update;

/**
 * A failed download step, carrying the error that UpdateFailed shows.
 */
public final class UpdateException extends RuntimeException {
    public final UpdateCheckError error;

    public UpdateException(UpdateCheckError error) {
        super(error.name());
        this.error = error;
    }
}
