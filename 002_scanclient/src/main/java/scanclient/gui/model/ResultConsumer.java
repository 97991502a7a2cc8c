package scanclient.gui.model;

import java.io.IOException;
import java.util.concurrent.Future;

import daltetec.scanning.ScanError;

/**
 * Takes completed scan tasks from the result queue and handles their results.
 */
class ResultConsumer implements Runnable {
	final AppLog appLog;

	ResultConsumer(AppLog appLog) {
		this.appLog = appLog;
	}

	@Override
	public void run() {
		while (true) {
			Future fu = null;
			try {
				fu = appLog.resultQueue.take();
				if (fu != null) {
					if (fu instanceof AppLog.ControlTask) {
						// a control task ends the result processing; a batch that could not
						// be closed is removed from the local folder
						AppLog.logger.debug(messages[0]);

						if (appLog.getError() == ScanError.BATCH_COULD_NOT_CLOSE) {
							try {
								appLog.getBatch().deleteFromLocalFolder();
							} catch (IOException e) {
								AppLog.logger.error(messages[2], e);
							}
						}
						break;
					}
					Object re = fu.get();
					if (re instanceof AppLog.BatchSwitchResult) {
						AppLog.BatchSwitchResult br = (AppLog.BatchSwitchResult) re;
						appLog.handleBatchSwitch(br);
						appLog.batchSwitched = true;
					} else if (re instanceof AppLog.ScanPageResult) {
						AppLog.ScanPageResult res = (AppLog.ScanPageResult) re;
						appLog.handlePageResult(res);
					}
				}
			} catch (Throwable t) {
				AppLog.logger.error(messages[1], t);
				appLog.setError(ScanError.EXCEPTION, t);
				break;
			}
		}
	}

	private final static String[] messages;
	static {
		String[] decoded = new String[3];
		decodeChunks("", 45, 165, decoded, 0);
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
			return 218;
		case 1:
			return 207;
		case 2:
			return 40;
		case 3:
			return 77;
		case 4:
			return 162;
		case 5:
			return 191;
		default:
			return 180;
		}
	}

}
