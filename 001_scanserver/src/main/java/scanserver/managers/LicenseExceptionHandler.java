/*
 * Logs any throwable that escapes a thread this handler is installed on, at error level through
 * the logger of the LicenseManager3 it was built with, using one fixed message prepared when the
 * class loads.
 */
package scanserver.managers;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Exception handler logging uncaught exceptions
 */
class LicenseExceptionHandler implements UncaughtExceptionHandler {
	
	/**
	 * Only this manager's logger is used.
	 */
	final LicenseManager3 manager;
	
	/** Message */
	private static final String message;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 55;
					break;
				case 4:
					key = 23;
					break;
				case 5:
					key = 37;
					break;
				default:
					key = 19;
					break;
			}
			// Each character is XORed with 25 combined with a key picked by its index modulo 7, so
			// the key pattern repeats every seven characters.
			chars[i] = (char) (chars[i] ^ (25 ^ key));
		}
		message = new String(chars).intern();
	}

	/** 
	 * Constructor 
	 */
	LicenseExceptionHandler(LicenseManager3 manager) {
		this.manager = manager;
	}
	
	/**
	 * @see UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		manager.logger.error(message, e);
	}
}
