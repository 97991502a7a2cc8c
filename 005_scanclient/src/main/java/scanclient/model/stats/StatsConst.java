package scanclient.model.stats;

/**
 * A class which defines constants related to job/batch statistics
 */
public class StatsConst {
	/**
	 * Batch events that statistics can be tagged with.
	 */
	public enum StatsBatchReason {
		CLOSE, SUSPEND, SPLIT_PREPARE, SPLIT_DONE, NEW, COPY, DELETE, BATCH_CLEANUP, EXPORT
	}
}
