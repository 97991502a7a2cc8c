/*
 * Implements ReleaseLog on one Log4j Logger: each level method, with or without a Throwable,
 * forwards to the same-level call on that logger, and isDebugEnabled reports the logger's own
 * debug setting.
 */
package scanserver.released;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanserver.released.rdpi.ReleaseLog;

/**
 * The {@link ReleaseLog} handed to a destination: a Log4j logger named after its class.
 */
class ReleaseLogger implements ReleaseLog {

	/**
	 * Chosen once in the constructor and used for every call.
	 */
	private final Logger log;

	/**
	 * LogManager returns the same logger for the same name, so instances built with one name share
	 * its configuration.
	 */
	ReleaseLogger(String name) {
		this.log = LogManager.getLogger(name);
	}

	/**
	 * Lets callers skip building debug messages when debug output is off.
	 */
	public boolean isDebugEnabled() { return log.isDebugEnabled(); }

	public void debug(Object message) { log.debug(message); }

	public void debug(Object message, Throwable t) { log.debug(message, t); }

	public void info(Object message) { log.info(message); }

	public void info(Object message, Throwable t) { log.info(message, t); }

	public void warn(Object message) { log.warn(message); }

	public void warn(Object message, Throwable t) { log.warn(message, t); }

	public void error(Object message) { log.error(message); }

	public void error(Object message, Throwable t) { log.error(message, t); }
}
