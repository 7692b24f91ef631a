package eu.europa.ec.taxud.tin.exception;

/**
 * Stand-in for the exception of the EU TIN check library (not served by Maven Central): thrown by
 * {@link eu.europa.ec.taxud.tin.number.Number} for a negative parameter.
 */
public class NegativeNumberException extends Exception {

    private static final long serialVersionUID = 1L;

    public NegativeNumberException(String message) {
        super(message);
    }
}
