/*
 * Creates threads whose tasks are wrapped in a ThreadNameRunnable that refers back to this
 * factory, and names each thread with a fixed prefix followed by a running number.
 */
package scanclient.gui.model;

import java.util.concurrent.ThreadFactory;

/**
 * Creates threads named with a prefix and a running number.
 * */
class NamedThreadFactory implements ThreadFactory {
	final AppLog appLog;

	NamedThreadFactory(AppLog appLog) {
		this.appLog = appLog;
		// Numbering starts at 1, so the first thread gets the prefix plus 1, the second the prefix
		// plus 2.
		threadNumber = 1;
	}

	int threadNumber;;

	@Override
	public Thread newThread(Runnable r) {
		Thread t;
		t = new Thread(new ThreadNameRunnable(this, r));
		// The post-increment uses the current number for this name, then advances the counter for
		// the next thread.
		t.setName(threadNamePrefix + threadNumber++);
		return t;
	}

	private final static String threadNamePrefix;
	static {
		// The prefix is computed once at class load and interned.
		char[] chars = "".toCharArray();
		for (int j = 0; j < chars.length; j++) {
			chars[j] = (char) (chars[j] ^ (124 ^ mask(j)));
		}
		threadNamePrefix = new String(chars).intern();
	}

	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 155;
		case 1:
			return 210;
		case 2:
			return 245;
		case 3:
			return 160;
		case 4:
			return 62;
		case 5:
			return 138;
		default:
			return 157;
		}
	}
}
