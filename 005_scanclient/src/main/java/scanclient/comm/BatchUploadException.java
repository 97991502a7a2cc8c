package scanclient.comm;

import daltetec.model.workflow.ProcessImpl;

/**
 * Exception which occurs during the upload of a batch.
 */
public class BatchUploadException extends Exception {

	private final ProcessImpl process;
	private final boolean canRetry;
	
	public BatchUploadException(ProcessImpl process, String message, Throwable cause) {
		this(process, message, cause, true);
	}
	
	public BatchUploadException(ProcessImpl process, String message, Throwable cause, boolean canRetry) {
		super(message, cause);
		this.process = process;
		this.canRetry = canRetry;
	}

	public ProcessImpl getProcess() {
		return process;
	}

	/**
	 * Returns if it makes sense to retry to upload the batch.
	 */
	public boolean isCanRetry() {
		return canRetry;
	}
}
