/*
 * Unchecked exception for classification failures whose message text comes from describeType,
 * which maps each failure kind to a fixed sentence. Constructors use that text alone, append an
 * extra message to it, or pair it with a cause.
 */
package daltetec.cognition.exceptions;

public class ClassificationException extends RuntimeException {
    public enum EXCEPTION_TYPE {
        EMPTY_TRAINING_DATA, UNSUPPORTED_IMAGE_RESOLUTION, FEATURE_NOT_IMPLEMENTED, CALLBACK_MISSING
    }

    private static String describeType(EXCEPTION_TYPE type){
        switch (type) {
            case EMPTY_TRAINING_DATA:
                return "The classifier must be loaded with the training data before attempting classification.";
            case UNSUPPORTED_IMAGE_RESOLUTION:
                // The %f format prints the minimum as "60.000000".
                return String.format("Unsupported image resolution. Minimum value is %f dpi.", 60.0);
            case FEATURE_NOT_IMPLEMENTED:
                return "The feature you are trying to use is not implemented";
            case CALLBACK_MISSING:{
                return "An important callback is missing.";
            }
        }
        // Reached only if the switch matches no case; a null type throws NullPointerException at
        // the switch instead.
        return "Something wrong happened during classification.";
    }

    public ClassificationException(EXCEPTION_TYPE type) {
        super(describeType(type));
    }

    public ClassificationException(EXCEPTION_TYPE type, String additionalMessage) {
        // Gives two lines, e.g. "Exception: An important callback is missing." then "Message: "
        // plus the extra text.
        super(String.format("Exception: %s\nMessage: %s", describeType(type), additionalMessage));
    }

    public ClassificationException(String message, Throwable cause){
        super(message, cause);
    }

    public ClassificationException(EXCEPTION_TYPE type, Throwable exception) {
        this(describeType(type), exception);
    }
}
