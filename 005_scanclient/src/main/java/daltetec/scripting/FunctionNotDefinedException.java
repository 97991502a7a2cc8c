/*
 * A distinct ScriptingException subtype that callers can catch separately; its constructors just
 * forward to the parent.
 */
package daltetec.scripting;

public class FunctionNotDefinedException extends ScriptingException {
	public FunctionNotDefinedException(String message) {
		super(message);
	}
	public FunctionNotDefinedException(String message, Throwable cause) {
		super(message, cause);
	}
	public FunctionNotDefinedException(Throwable cause) {
		super(cause);
	}
}
