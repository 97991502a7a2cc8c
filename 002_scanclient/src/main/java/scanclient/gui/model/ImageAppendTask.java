package scanclient.gui.model;

import org.apache.log4j.Logger;

import daltetec.scanning.ScanError;

/**
 * Fires the image appended event for a scanned page and reports any error to the model.
 */
class ImageAppendTask implements Runnable {

	final AppLog.ScanPageResult pageResult;
	final AppLog appLog;

	ImageAppendTask(AppLog appLog, AppLog.ScanPageResult pageResult) {
		this.appLog = appLog;
		this.pageResult = pageResult;
	}

	@Override
	public void run() {
		long t1 = System.currentTimeMillis();
		try {
			ScanError re = appLog.fireImageAppended(pageResult.image, false, false, null, false,
					null);
			Logger log = AppLog.logger;
			log.debug(messages[1] + (System.currentTimeMillis() - t1) + messages[0]);
			if (re != ScanError.NONE)
				appLog.setError(re);
		} catch (Exception e) {
			appLog.setError(ScanError.EXCEPTION);
		}
		pageResult.appendTask = null;
		// the page result's pending reference is cleared after ten seconds
		appLog.timer.schedule(new ClearPendingTask(this), 10000l);
	}

	private final static String[] messages;
	static {
		String[] decoded = new String[2];
		decodeChunks("", 2, 3, decoded, 0);
		messages = decoded;
	}

	/**
	 * Splits the data into chunks, each but the first preceded by its length, and unscrambles
	 * every chunk into the target array.
	 */
	private static int decodeChunks(String data, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			target[index++] = unscramble(data.substring(pos, pos + length), key);
			pos += length;
			if (pos >= data.length())
				return index;
			length = data.charAt(pos);
		}
	}

	private static String unscramble(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
		}
		return new String(chars).intern();
	}

	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 65;
		case 1:
			return 219;
		case 2:
			return 241;
		case 3:
			return 124;
		case 4:
			return 129;
		case 5:
			return 97;
		default:
			return 249;
		}
	}
}
