package daltetec.scripting;

/**
 * A script failed: it did not compile, a function it should define is missing, or it threw.
 * Unchecked: the script runtimes pass it through blocks that catch it around calls that don't declare it.
 */
public class ScriptingException extends RuntimeException {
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
