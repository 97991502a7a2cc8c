/*
 * Level methods for a destination's log messages, each with a variant that also takes a throwable,
 * plus a check whether debug output is on.
 */
package scanserver.released.rdpi;

/**
 * The log that a destination receives in configure().
 */
public interface ReleaseLog {

	boolean isDebugEnabled();

	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void info(Object message, Throwable t);

	void warn(Object message);

	void warn(Object message, Throwable t);

	void error(Object message);

	void error(Object message, Throwable t);
}
