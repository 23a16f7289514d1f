package css.core.service;

/**
 * Thrown when a named value or a parameter asked for is not present, for example a parameter of a
 * real-time data object that the frame does not carry.
 */
public class NotFoundException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = 2417960436188317842L;

    /**
     * @param message what was not found
     */
    public NotFoundException(String message) {
        super(message);
    }
}
