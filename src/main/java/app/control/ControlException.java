/*
 * Unchecked exception pairing a message with an integer statusCode chosen by the thrower.
 */
package app.control;

public final class ControlException extends RuntimeException {
    public final int statusCode;

    public ControlException(String message, int code) {
        super(message);
        this.statusCode = code;
    }
}
