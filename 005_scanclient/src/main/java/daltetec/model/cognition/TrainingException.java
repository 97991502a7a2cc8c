/*
 * Unchecked exception whose message comes from an EXCEPTION_TYPE, from caller text, or from both
 * joined together. typeToStr maps each type to a fixed text. The default branch covers any
 * constant that has no case of its own.
 */
package daltetec.model.cognition;

public class TrainingException extends RuntimeException {
  public enum EXCEPTION_TYPE {
    ANCHOR_INVALID_ZONES
  }

  private static String typeToStr(EXCEPTION_TYPE exceptionType) {
    String errorMessage = "";
    // Switching on a null enum throws NullPointerException before any message is built.
    switch (exceptionType) {
      case ANCHOR_INVALID_ZONES:
        errorMessage = "Invalid input zones.";
        break;
      default:
        errorMessage = "Something wrong happened during classification.";
        break;
    }
    return errorMessage;
  }

  public TrainingException(String message) {
    super(message);
  }

  public TrainingException(EXCEPTION_TYPE exceptionType) {
    this(typeToStr(exceptionType));
  }

  public TrainingException(String message, Throwable cause) {
    super(message, cause);
  }

  public TrainingException(EXCEPTION_TYPE exceptionType, Throwable cause) {
    this(typeToStr(exceptionType), cause);
  }

  public TrainingException(EXCEPTION_TYPE exceptionType, String message) {
    // For example, ANCHOR_INVALID_ZONES with "zone 3" yields "Invalid input zones. - zone 3".
    this(typeToStr(exceptionType) + String.format(" - %s", message));
  }
}
