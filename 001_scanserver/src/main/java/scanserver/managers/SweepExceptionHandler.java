/*
 * Logs any throwable that escapes a thread this handler is installed on, at error level through
 * the static SweepScheduler logger, using one fixed message prepared when the class loads.
 */
package scanserver.managers;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Exception handler logging uncaught exceptions
 */
class SweepExceptionHandler implements UncaughtExceptionHandler {
	
	final SweepScheduler scheduler;
	
	/** Message */
	private static final String message;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 57;
					break;
				case 4:
					key = 79;
					break;
				case 5:
					key = 4;
					break;
				default:
					key = 37;
					break;
			}
			// Each character is XORed with 81 combined with a key picked by its index modulo 7.
			chars[i] = (char) (chars[i] ^ (81 ^ key));
		}
		message = new String(chars).intern();
	}

	/** 
	 * Constructor 
	 */
	SweepExceptionHandler(SweepScheduler scheduler) {
		this.scheduler = scheduler;
	}
	
	/**
	 * @see UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Passing the throwable to the logger keeps its stack trace in the log.
		SweepScheduler.logger.error(message, e);
	}
}
