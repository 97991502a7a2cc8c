/*
 * Carries the listing data of a job as a serializable bean, with its identity coming from
 * AbstractUuidEntity. Every field here is a plain value with a getter and a setter and no checks,
 * so nulls, empty lists and unset numbers, which stay 0, pass through as given. Nothing in the
 * class derives one field from another: batchCount, the dates and the publication flags hold
 * whatever the filler of the bean put in.
 */
package scanclient.comm;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import scanclient.model.AbstractUuidEntity;

/**
 * A job as lists show it, without its setup: names, publication, the release instance it goes to
 * and how many batches it has.
 */
public class JobInfo extends AbstractUuidEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private long instanceId;
    private boolean published;
    private boolean deleted;
    private Date lastPublished;
    private Date lastModified;
    private long releaseInstanceId;
    private long batchCount;
    private String defaultBatchStatus;
    private int defaultBatchPriority;
    private List<String> batchStatuses;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public long getInstanceId() { return instanceId; }
    public void setInstanceId(long instanceId) { this.instanceId = instanceId; }

    public boolean isPublished() { return published; }
    public void setPublished(boolean published) { this.published = published; }

    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    /**
     * Date is mutable and is stored and returned without a copy, so a caller changing the returned
     * Date changes this object too.
     */
    public Date getLastPublished() { return lastPublished; }
    public void setLastPublished(Date lastPublished) { this.lastPublished = lastPublished; }

    public Date getLastModified() { return lastModified; }
    public void setLastModified(Date lastModified) { this.lastModified = lastModified; }

    public long getReleaseInstanceId() { return releaseInstanceId; }
    public void setReleaseInstanceId(long releaseInstanceId) { this.releaseInstanceId = releaseInstanceId; }

    public long getBatchCount() { return batchCount; }
    public void setBatchCount(long batchCount) { this.batchCount = batchCount; }

    public String getDefaultBatchStatus() { return defaultBatchStatus; }
    public void setDefaultBatchStatus(String defaultBatchStatus) { this.defaultBatchStatus = defaultBatchStatus; }

    public int getDefaultBatchPriority() { return defaultBatchPriority; }
    public void setDefaultBatchPriority(int defaultBatchPriority) { this.defaultBatchPriority = defaultBatchPriority; }

    public List<String> getBatchStatuses() { return batchStatuses; }
    /**
     * The caller's list is kept as it is, not copied, and the getter hands out that same list, so
     * edits on either side show here.
     */
    public void setBatchStatuses(List<String> batchStatuses) { this.batchStatuses = batchStatuses; }

    @Override
    public String toString() {
        // Only the name is shown, and it is null when the name is unset.
        return name;
    }
}
