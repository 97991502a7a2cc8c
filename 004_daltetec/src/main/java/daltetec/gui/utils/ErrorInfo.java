package daltetec.gui.utils;

import java.util.Map;
import java.util.logging.Level;

/**
 * What the error dialog shows of an error: its title, a short and a detailed message, the
 * exception and the level.
 */
public class ErrorInfo {

    private final String title;
    private final String basicErrorMessage;
    private final String detailedErrorMessage;
    private final String category;
    private final Throwable errorException;
    private final Level errorLevel;
    private final Map<String, String> state;

    public ErrorInfo(String title, String basicErrorMessage, String detailedErrorMessage, String category,
                     Throwable errorException, Level errorLevel, Map<String, String> state) {
        this.title = title;
        this.basicErrorMessage = basicErrorMessage;
        this.detailedErrorMessage = detailedErrorMessage;
        this.category = category;
        this.errorException = errorException;
        this.errorLevel = errorLevel;
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public String getBasicErrorMessage() {
        return basicErrorMessage;
    }

    public String getDetailedErrorMessage() {
        return detailedErrorMessage;
    }

    public Throwable getErrorException() {
        return errorException;
    }

    public Level getErrorLevel() {
        return errorLevel;
    }
}
