/*
 * Adapts the client-side `BatchInfo` to the batch-filter `IBatchInfo` interface, mostly by direct
 * delegation. A few getters map to differently named source fields, and the node type is mapped
 * onto the `Type` enum. The wrapped object stays reachable so server code can get back to the raw
 * batch data.
 */
package scanserver.util;

import com.miriria.utils.batchfilter.IBatchInfo;

import java.util.Date;

import scanclient.comm.BatchInfo;

public class IBatchInfoImpl implements IBatchInfo
{
    private final BatchInfo internalBatchInfo;

    public IBatchInfoImpl(BatchInfo aBatchInfo) {
        internalBatchInfo = aBatchInfo;
    }

    @Override
    public long getId() {
        return internalBatchInfo.getId();
    }

    @Override
    public Type getType()
    {
        // `getNodeType()` must not return null here, since `equals` is called on it.
        final String nodeType = internalBatchInfo.getNodeType();
        
        if (nodeType.equals(""))
            return Type.Document;
        else if (nodeType.equals(""))
            return Type.Folder;
            
        // Node types matching neither branch above are treated as `Batch`.
        return Type.Batch;
    }

    @Override
    public long getJobId() {
        return internalBatchInfo.getJobId();
    }

    @Override
    public long getMasterJobId() {
        // The master job id is taken from the job instance id, not from `getJobId()`.
        return internalBatchInfo.getJobInstanceId();
    }

    @Override
    public int getPriority() {
        return internalBatchInfo.getPriority();
    }

    @Override
    public String getUuid() {
        return internalBatchInfo.getUuid();
    }

    @Override
    public long getBatchId() {
        return internalBatchInfo.getBatchId();
    }

    @Override
    public String getBatchName() {
        return internalBatchInfo.getBatchName();
    }

    @Override
    public String getBatchDescription() {
        // Description, status and creation date come from the plainly named `BatchInfo` fields.
        return internalBatchInfo.getDescription();
    }

    @Override
    public String getJobName() {
        return internalBatchInfo.getJobName();
    }

    @Override
    public String getCurrentStepName() {
        return internalBatchInfo.getCurrentStepName();
    }

    @Override
    public String getBatchStatus() {
        return internalBatchInfo.getStatus();
    }

    @Override
    public Date getBatchCreateDate() {
        return internalBatchInfo.getCreated();
    }

    /**
     * Used by `IBatchFilterProviderImpl.getCreator` to reach the creator's user id.
     */
    public BatchInfo getInternalBatchInfo() {
        return internalBatchInfo;
    }
}
