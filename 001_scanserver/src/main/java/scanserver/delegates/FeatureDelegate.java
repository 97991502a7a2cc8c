/*
 * Keeps a page-count limit in step between a scan client and an encrypted entry in the SQL
 * key-value storage. initPageCountLimit reads the client's page-count info, falls back to all -1
 * values when it can't be parsed, and passes the result to updatePageCountLimit. That method
 * compares it with the record returned by getPageCountLimit. A stored record with a higher total
 * wins and is pushed back to the client; otherwise the new record is serialized with Genson,
 * encrypted and stored with a one-day expiry. Callers share one instance obtained from get().
 */
package scanserver.delegates;

import com.miriria.scanserver.clientapi.ScanClientApi;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.EncryptUtils;

import scanserver.ExceptionBuilder;
import scanserver.ScanAppException;
import scanserver.storage.StorageException;
import scanserver.storage.StorageFactory;
import scanserver.storage.StorageVO;

public class FeatureDelegate {

	private static Logger logger;
	private static volatile FeatureDelegate instance = null;
	private Genson genson = new GensonBuilder().create();

	/**
	 * Filled once by the static initializer and read by index for log formats and storage keys.
	 */
	private static final String[] strings;

	private static final String SYSTEM_PAGE_COUNT_ENTRY_KEY;

	static {
		// Decodes two blobs of length-prefixed segments, each XOR-masked with its own key
		String[] decoded = new String[7];
		int count = 0;
		String blob = "";
		int key = 36;
		char segmentLength = '\t';
		int pos = -1;
		boolean secondBlob = false;
		// Each pass decodes one segment of segmentLength chars; the char right after a segment
		// holds the next segment's length, and once the first blob is used up the loop switches
		// one time to the second blob with its own key and starting length.
		while (true) {
			pos++;
			char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 114;
						break;
					case 4:
						mask = 104;
						break;
					case 5:
						mask = 127;
						break;
					default:
						mask = 19;
						break;
				}
				// The mask cycles every 7 positions, so each char's XOR value depends on both the
				// blob key and its place in the segment.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < blob.length()) {
				segmentLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) {
				break;
			}
			secondBlob = true;
			blob = "";
			key = 40;
			segmentLength = '6';
			pos = -1;
		}
		strings = decoded;
		SYSTEM_PAGE_COUNT_ENTRY_KEY = strings[3];
		// The logger is assigned only after the table is built.
		logger = LogManager.getLogger(FeatureDelegate.class);
	}

	/**
	 * Double-checked locking; volatile on instance makes the object built under the lock visible
	 * to threads that skip the lock.
	 */
	public static FeatureDelegate get() {
	    if (instance == null) {
	        synchronized (FeatureDelegate.class) {
	            if (instance == null) {
	                instance = new FeatureDelegate();
	            }
	        }
	    }
	    return instance;
	}

	/**
	 * Protected so outside callers go through get() while subclasses can still extend it.
	 */
	protected FeatureDelegate() {
	}

    /**
     * Returns the page count the caller should use, which is either the client's value or the
     * stored one, or 0, as decided by updatePageCountLimit.
     */
    public int initPageCountLimit(ScanClientApi scanClientApi) throws ScanAppException {

		int pageCount = -1;
		int totalPageCount = -1;
		long lastResetTime = -1;
		int resetPageCount = -1;

		try {

			String pageCountStr = scanClientApi.getPageCountInfo();
			String pageCountInfo[] = pageCountStr.split("", 4);

			pageCount = Integer.parseInt(pageCountInfo[0]);
			totalPageCount = Integer.parseInt(pageCountInfo[1]);
			lastResetTime = Long.parseLong(pageCountInfo[2]);
			resetPageCount = Integer.parseInt(pageCountInfo[3]);
		} catch (Exception e) {
			pageCount = -1;
			totalPageCount = -1;
			lastResetTime = -1;
			resetPageCount = -1;
		}

		// A lastResetTime of -1 means unknown, so fixed texts replace the date and the reset count
		// in the log line.
		logger.debug(strings[6], pageCount, totalPageCount, (lastResetTime != -1 ? new Date(lastResetTime) : strings[4]), (lastResetTime != -1 ? String.valueOf(resetPageCount) : strings[1]));
		return updatePageCountLimit(new PageCountLimit(pageCount, totalPageCount, lastResetTime, resetPageCount), scanClientApi);

	}

    /**
     * Only the first row read is used; its value is decrypted and then deserialized, and a storage
     * failure is rethrown as a checked ScanAppException.
     */
    public Optional<PageCountLimit> getPageCountLimit() throws ScanAppException {
		try {
			List<StorageVO> storageVOs = StorageFactory.getStorage(StorageFactory.StorageType.SQL_KEY_VALUE).read(strings[0]);
			if (!storageVOs.isEmpty()) {
				StorageVO storageVO = storageVOs.get(0);
				String valueStr = EncryptUtils.decryptString(storageVO.value);
				return Optional.of(genson.deserialize(valueStr, PageCountLimit.class));
			} else {
				return Optional.empty();
			}
		} catch (StorageException e) {
            throw new ExceptionBuilder().cause(e).message(e.getMessage()).buildChecked();
		}
	}

	/**
	 * Example: stored total 500 and new total 300 pushes 500 back to the client and returns the
	 * stored pageCount without writing; with no stored record and an all-negative new record, 0 is
	 * returned and nothing is stored.
	 */
	public int updatePageCountLimit(PageCountLimit pageCountLimit, ScanClientApi scanClientApi) throws ScanAppException {

	    Optional<PageCountLimit> pageCountLimitOpt = getPageCountLimit();
		if (pageCountLimitOpt.isPresent()) {
			PageCountLimit oldPageCountLimit = pageCountLimitOpt.get();
			if (pageCountLimit.totalPageCount < oldPageCountLimit.totalPageCount) {
				logger.info(strings[5], pageCountLimit.totalPageCount, oldPageCountLimit.totalPageCount);
				try {
					scanClientApi.setPageCountInfo(oldPageCountLimit.totalPageCount);
				} catch (Exception e) {
                    logger.error(strings[2], e);
				}
				return oldPageCountLimit.pageCount;
			}
		} else {
			if (pageCountLimit.isBogus()) {
				return 0;
			}
		}

		try {
			// The entry expires one day after the current time, so it must be rewritten by a later
			// call to stay present.
			StorageFactory.getStorage(StorageFactory.StorageType.SQL_KEY_VALUE).store(SYSTEM_PAGE_COUNT_ENTRY_KEY, EncryptUtils.encryptString(genson.serialize(pageCountLimit)), "", Optional.of(new Timestamp(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))));
		} catch (StorageException e) {
            throw new ExceptionBuilder().cause(e).message(e.getMessage()).buildChecked();
		}

		return pageCountLimit.pageCount;
	}

	public static class PageCountLimit {
		public int pageCount;
		public int totalPageCount;
		public long lastResetTime;
		public int resetPageCount;

        //required for Genson
        public PageCountLimit() {
        }

        public PageCountLimit(int pageCount, int totalPageCount, long lastResetTime, int resetPageCount) {
			this.pageCount = pageCount;
			this.totalPageCount = totalPageCount;
			this.lastResetTime = lastResetTime;
			this.resetPageCount = resetPageCount;
		}

        /**
         * Example: pageCount, totalPageCount and resetPageCount all -1 gives true; any one of them
         * at zero or above gives false, and lastResetTime is not checked.
         */
        public boolean isBogus() {
            return pageCount < 0
                    && totalPageCount < 0
                    && resetPageCount < 0;
		}
	}

}
