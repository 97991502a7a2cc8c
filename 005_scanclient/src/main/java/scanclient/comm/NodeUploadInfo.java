/*
 * Holds the upload record for one batch's work node: node identity, process version and priority,
 * who submitted it and from where, and upload progress (attempts, last attempt, last error,
 * uploaded, permanent failure, active). One constructor builds it from a live Batch at submit
 * time. The other rebuilds it from a batch folder on disk, taking submission details from the
 * folder's NodeUploadInfo.xml or from defaults when that file cannot be read. lockFile and
 * unlockFile share two transient fields: lockFile stores the lock taken through FileUtils on a
 * ".lock" sibling file, and unlockFile releases that lock and deletes the file.
 */
package scanclient.comm;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.Date;

import org.apache.log4j.Logger;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.Batch;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.util.FileUtils;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

public class NodeUploadInfo extends AbstractVersionedEntity {
	/*
	 * Persisted fields
	 */
	public long nodeId;
	public String nodeUuid;
	public int processVersion;
	public long batchId;
	public int nodePriority;
	public boolean suspend;
	public Date submittedOn;
	public String submittedByUserUuid;
	public String submittedByUserSessionId;
	public String submittedAtName, submittedAtUuid;
	/**
	 * Upload progress starts at zero attempts with no error and every flag false, so a new record
	 * counts as not yet tried.
	 */
	public int uploadPriority = 0;
	public int attempts = 0;
	public Date lastAttempt = null;
	public String lastError = null;
	public boolean uploaded = false;
	public boolean permanentFailure = false;
	public boolean active = false;

	/*
	 * Non-persisted fields
	 */
	private transient File lockFile = null;
	/**
	 * Pairs the FileLock with the RandomAccessFile it was taken through, so both can be handed
	 * back to FileUtils.unlockFile. A null value means no lock is held.
	 */
	private transient Pair<FileLock, RandomAccessFile> lock = null;

	/**
	 * Empty constructor
	 */
	public NodeUploadInfo() {
	}

	/**
	 * Creates NodeUploadInfo from Batch, for collecting upload info.
	 */
	public NodeUploadInfo(Batch batch, boolean suspend, String submittedByUserUuid,
			String submittedByUserSessionId, String submittedAtName, String submittedAtUuid) {
		// Assumes the batch has a work node; a batch without one fails here with a
		// NullPointerException.
		this.nodeId = batch.getWorkNode().getId();
		this.nodeUuid = batch.getWorkNode().getUuid();
		// A batch without a process records version 0.
		this.processVersion = batch.getProcess() != null ? batch.getProcess().getVersion() : 0;
		this.batchId = batch.getId();
		this.nodePriority = batch.getWorkNode().getPriority();
		this.suspend = suspend;
		// The submission time is the moment of construction, not any time stored in the batch.
		this.submittedOn = new Date();
		this.submittedByUserUuid = submittedByUserUuid;
		this.submittedByUserSessionId = submittedByUserSessionId;
		this.submittedAtName = submittedAtName;
		this.submittedAtUuid = submittedAtUuid;
	}

	/**
	 * Creates NodeUploadInfo from a folder containing a batch
	 * 
	 * @param batchFolder
	 */
	public NodeUploadInfo(File batchFolder) throws IOException {
		// The folder path is passed with a trailing separator. A null result is turned into a
		// RuntimeException, so a half-built record is never returned.
		Batch batch = Batch.loadFromLocalFolder(batchFolder.getAbsolutePath() + File.separator);
		if (batch == null)
			throw new RuntimeException(
					"Failed to load Batch from local folder " + batchFolder.getAbsolutePath());
		// The folder name becomes this record's uuid, so renaming a batch folder changes the
		// identity of the rebuilt record.
		EntityPropertySetters.setUuid(this, batchFolder.getName());
		this.nodeId = batch.getWorkNode().getId();
		this.nodeUuid = batch.getWorkNode().getUuid();
		this.processVersion = batch.getProcess() != null ? batch.getProcess().getVersion() : 0;
		this.batchId = batch.getId();
		this.nodePriority = batch.getWorkNode().getPriority();
		// Any failure here falls through to the defaults below: a missing or unparsable
		// NodeUploadInfo.xml, or content that is not a NodeUploadInfo (ClassCastException).
		try {
			// Try to load upload info from NodeUploadInfo.xml
			NodeUploadInfo tempUpItem = (NodeUploadInfo) ObjUtils
					.objFromXml(new File(batchFolder, "NodeUploadInfo.xml"));
			this.suspend = tempUpItem.suspend;
			this.submittedOn = tempUpItem.submittedOn;
			this.submittedByUserUuid = tempUpItem.submittedByUserUuid;
			this.submittedByUserSessionId = tempUpItem.submittedByUserSessionId;
			this.submittedAtName = tempUpItem.submittedAtName;
			this.submittedAtUuid = tempUpItem.submittedAtUuid;
		} catch (Exception e) {
			// Set upload info to default values
			this.suspend = true;
			this.submittedOn = new Date();
			this.submittedByUserUuid = "";
			this.submittedByUserSessionId = "";
			// If the host name cannot be resolved, both submittedAtName and submittedAtUuid stay
			// as the empty string. Otherwise both hold the host name.
			String machineName = "";
			try {
				machineName = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e1) {
				// Left empty on purpose
			}
			this.submittedAtName = machineName;
			this.submittedAtUuid = machineName;
		}
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeUuid() {
		return nodeUuid;
	}

	public void setNodeUuid(String nodeUuid) {
		this.nodeUuid = nodeUuid;
	}

	public int getProcessVersion() {
		return processVersion;
	}

	public void setProcessVersion(int processVersion) {
		this.processVersion = processVersion;
	}

	public long getBatchId() {
		return batchId;
	}

	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}

	public int getNodePriority() {
		return nodePriority;
	}

	public void setNodePriority(int nodePriority) {
		this.nodePriority = nodePriority;
	}

	public boolean isSuspend() {
		return suspend;
	}

	public void setSuspend(boolean suspend) {
		this.suspend = suspend;
	}

	public Date getSubmittedOn() {
		return submittedOn;
	}

	public void setSubmittedOn(Date submittedOn) {
		this.submittedOn = submittedOn;
	}

	public String getSubmittedByUserUuid() {
		return submittedByUserUuid;
	}

	public void setSubmittedByUserUuid(String submittedByUserUuid) {
		this.submittedByUserUuid = submittedByUserUuid;
	}

	public String getSubmittedByUserSessionId() {
		return submittedByUserSessionId;
	}

	public void setSubmittedByUserSessionId(String submittedByUserSessionId) {
		this.submittedByUserSessionId = submittedByUserSessionId;
	}

	public String getSubmittedAtName() {
		return submittedAtName;
	}

	public void setSubmittedAtName(String submittedAtName) {
		this.submittedAtName = submittedAtName;
	}

	public String getSubmittedAtUuid() {
		return submittedAtUuid;
	}

	public void setSubmittedAtUuid(String submittedAtUuid) {
		this.submittedAtUuid = submittedAtUuid;
	}

	public int getUploadPriority() {
		return uploadPriority;
	}

	public void setUploadPriority(int uploadPriority) {
		this.uploadPriority = uploadPriority;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public Date getLastAttempt() {
		return lastAttempt;
	}

	public void setLastAttempt(Date lastAttempt) {
		this.lastAttempt = lastAttempt;
	}

	public String getLastError() {
		return lastError;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	/**
	 * Stores the full printed stack trace, including causes, rather than just the message, so
	 * lastError can span many lines. Passing null clears the error.
	 */
	public void setLastError(Throwable error) {
		if (error == null) {
			lastError = null;
		} else {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			error.printStackTrace(printWriter);
			printWriter.flush();
			lastError = stringWriter.toString();
		}
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public boolean isPermanentFailure() {
		return permanentFailure;
	}

	public void setPermanentFailure(boolean permanentFailure) {
		this.permanentFailure = permanentFailure;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private static Logger logger = Logger.getLogger(NodeUploadInfo.class);

	/**
	 * The lock file sits next to the given file, with ".lock" appended to its absolute path; for
	 * example /data/b1 uses /data/b1.lock. Returns true only when FileUtils.tryLockFile returned a
	 * lock. The lockFile field is set even when locking fails, so a later unlockFile still targets
	 * that path.
	 */
	public boolean lockFile(File file) {
		lockFile = new File(file.getAbsoluteFile() + ".lock");

		lock = FileUtils.tryLockFile(lockFile);

		if (logger.isDebugEnabled()) {
			if (lock != null) {
				logger.debug("Acquired exclusive lock on file " + lockFile.getAbsolutePath());
			} else {
				logger.debug("Failed to get exclusive lock on file " + lockFile.getAbsolutePath());
			}
		}

		return lock != null;
	}

	/**
	 * Can be called when nothing is locked, because each step checks for null. The lock is
	 * released before the file is deleted. A failed delete is only logged, and both fields are
	 * cleared either way.
	 */
	public void unlockFile() {
		if (lock != null) {
			FileUtils.unlockFile(lock);
			lock = null;
		}
		if (lockFile != null) {
			boolean deleted = lockFile.delete();
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Lock file %s %s deleted", lockFile.getAbsolutePath(),
						(deleted ? "was" : "was not")));
			}
			lockFile = null;
		}
	}
}
