package app.update;

/**
 * The install step launches nothing.
 */
public final class NoAction {
    public static final NoAction INSTANCE = new NoAction();

    private NoAction() {
    }
}
