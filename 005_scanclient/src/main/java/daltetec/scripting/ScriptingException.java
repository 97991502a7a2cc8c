package daltetec.scripting;

/**
 * A script failed: it did not compile, a function it should define is missing, or it threw.
 */
public class ScriptingException extends Exception {
    public ScriptingException(String message) {
        super(message);
    }

    public ScriptingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScriptingException(Throwable cause) {
        super(cause);
    }
}
