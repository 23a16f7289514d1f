package css.core.service.session;

/**
 * Thrown when a session cannot be set up, for example when the device cannot be reached.
 */
public class SessionException extends Exception {

    /**
     * Fixed so a serialized exception stays readable while the class does not change.
     */
    private static final long serialVersionUID = -6012279125846421347L;

    /**
     * @param message what went wrong
     */
    public SessionException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the underlying failure
     */
    public SessionException(String message, Throwable cause) {
        // Keeps the cause so the log shows the underlying failure.
        super(message, cause);
    }
}
