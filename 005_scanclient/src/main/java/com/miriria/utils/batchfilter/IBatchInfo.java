/*
 * Read-only view of a batch-tree entry for filtering. It exposes the entry's own id, uuid and type
 * along with batch, job, priority, step and status details.
 */
package com.miriria.utils.batchfilter;

import java.util.Date;

public interface IBatchInfo {

	/**
	 * Level of the entry within a batch: the batch itself, one of its folders or one of its
	 * documents.
	 */
	public static enum Type {
		Batch,
		Folder,
		Document
	}

	public long getId();

	public Type getType();

	public String getUuid();

	public long getBatchId();

	public Date getBatchCreateDate();

	public String getBatchName();

	public String getBatchDescription();

	public int getPriority();

	public long getJobId();

	public long getMasterJobId();

	public String getJobName();

	public String getCurrentStepName();

	public String getBatchStatus();
}
