/*
 * Holds the batch, spool and transit directory paths and a flag that controls whether batch
 * directories are created, all in static fields. init must run first; until then the three
 * directory getters throw RuntimeException. Calling init again replaces every value.
 */
package scanclient.model;

/**
 * Holds constants for batch persistence.
 */
public class BatchPersistConst {
	/** OS-independent separator. */
	public static String SEP = System.getProperty("file.separator");
	
	/**
	 * Root directory which holds batch subdirectories.
	 */
	private static String batchesDir;

	private static boolean initialized = false;

	/**
	 * If false, batch directories are not created.
	 */
	private static boolean doCreateBatchDirs = true;

	private static void checkInit() {
		if (!initialized) {
			throw new RuntimeException("BatchPersistConst has not been initialized");
		}
	}

	/**
	 * Uses the four-argument form with directory creation turned on.
	 */
	public static void init(String batchesDir, String spoolDir, String transitDir) {
		init(batchesDir, spoolDir, transitDir, true);
	}

	public static void init(String batchesDir, String spoolDir, String transitDir, boolean doCreateBatchDirs) {
		BatchPersistConst.batchesDir = batchesDir;
		BatchPersistConst.spoolDir = spoolDir;
		BatchPersistConst.transitDir = transitDir;
		BatchPersistConst.doCreateBatchDirs = doCreateBatchDirs;
		initialized = true;
	}

	public static String getBatchesDir() {
		checkInit();
		return batchesDir;
	}
	
	private static String spoolDir;
	
	public static String getSpoolDir() {
		checkInit();
		return spoolDir;
	}
	
	private static String transitDir;
	
	public static String getTransitDir() {
		checkInit();
		return transitDir;
	}

	/**
	 * Skips checkInit, so before init it returns the default of true.
	 */
	public static boolean isDoCreateBatchDirs() {
		return doCreateBatchDirs;
	}
}
