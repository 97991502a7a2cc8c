package scanserver.importd.sources;

import com.miriria.importd.sources.PollingDocumentSourceConfiguration;

import java.io.File;

/**
 * Base class for file system-related document source configurations.
 *
 */
public abstract class BaseFileSystemDocumentSourceConfiguration extends PollingDocumentSourceConfiguration {

	/**
	 * Minimum modification threshold in seconds.
	 * Practically, the file age should be at least 1 sec.
	 */
	public static final int MIN_MODIFICATION_THRESHOLD_SEC = 1;
	/**
	 * Maximum modification threshold in seconds.
	 * Practically, the maximum threshold should be at maximum one hour.
	 */
	public static final int MAX_MODIFICATION_THRESHOLD_SEC = 3600;
	/**
	 * Default value for the modification threshold.
	 */
	public static final int DEFAULT_MODIFICATION_THRESHOLD_SEC = 5;
	
	private String watchDirectory;
	private String fileMask;
	private boolean fileMaskMatchCase = false;
	private int modificationThreshold = DEFAULT_MODIFICATION_THRESHOLD_SEC;

	@Override
	public String getUniqueResourceId() {
		return (File.separatorChar == '\\') ? watchDirectory.toLowerCase() : watchDirectory;
	}

	/**
	 * Returns the directory to watch.
	 *
	 * @return
	 */
	public String getWatchDirectory() {
		return watchDirectory;
	}

	/**
	 * Sets the directory to watch.
	 *
	 * @param watchDirectory
	 */
	public void setWatchDirectory(String watchDirectory) {
		this.watchDirectory = watchDirectory;
	}

	/**
	 * Returns the file mask.
	 * May contain a list of filenames separated by <code>|</code> or wildcards,
	 * such as <code>*.*</code> to match any file.
	 *
	 * @return
	 */
	public String getFileMask() {
		return fileMask;
	}

	/**
	 * Sets the file mask.
	 * May contain a list of filenames separated by <code>|</code> or wildcards,
	 * such as <code>*.*</code> to match any file.
	 *
	 * @param fileMask
	 */
	public void setFileMask(String fileMask) {
		this.fileMask = fileMask;
	}

	/**
	 * Determines whether to match the file case or not.
	 *
	 * @return
	 */
	public boolean isFileMaskMatchCase() {
		return fileMaskMatchCase;
	}

	/**
	 * Determines whether to match the file case or not.
	 *
	 * @param fileMaskMatchCase
	 */
	public void setFileMaskMatchCase(boolean fileMaskMatchCase) {
		this.fileMaskMatchCase = fileMaskMatchCase;
	}

	/**
	 * Returns the modification threshold in seconds.
	 *
	 * @return
	 */
	public int getModificationThreshold() {
		return modificationThreshold;
	}

	/**
	 * Sets the modification threshold in seconds.
	 *
	 * @param thold
	 */
	public void setModificationThreshold(int thold) {
		modificationThreshold = thold;
	}
}
