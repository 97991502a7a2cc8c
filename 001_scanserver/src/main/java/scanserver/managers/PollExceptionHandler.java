/*
 * Logs any throwable that escapes a thread this handler is installed on, at error level through
 * the static ManagerRegistry logger, using one fixed message prepared when the class loads.
 */
package scanserver.managers;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Exception handler logging uncaught exceptions
 */
class PollExceptionHandler implements UncaughtExceptionHandler {
	
	final ManagerRegistry registry;
	
	/** Message */
	private static final String message;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 13;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 95;
					break;
				case 4:
					key = 59;
					break;
				case 5:
					key = 29;
					break;
				default:
					key = 105;
					break;
			}
			// Each character is XORed with 58 combined with a key picked by its index modulo 7.
			chars[i] = (char) (chars[i] ^ (58 ^ key));
		}
		message = new String(chars).intern();
	}

	/** 
	 * Constructor 
	 */
	PollExceptionHandler(ManagerRegistry registry) {
		this.registry = registry;
	}
	
	/**
	 * @see UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Passing the throwable to the logger keeps its stack trace in the log.
		ManagerRegistry.logger.error(message, e);
	}
}
