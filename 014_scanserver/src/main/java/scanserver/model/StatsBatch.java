/*
 * Holds one statistics row for a batch or for one of its nodes. updateStats fills the ids, counts,
 * session, step state and time span from a loaded batch and node. The remaining fields (version,
 * deleted flag, reason, user, session id, release run, queue, mode) are set only through their
 * setters. updateStats does not touch them, so whatever a caller set there stays as it was.
 */
package scanserver.model;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import scanclient.model.AbstractUniqueEntity;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.WNode;

/**
 * One row of the StatsBatch table: the state of a batch, or of one of its nodes, at one moment.
 * Rows are only added; a later state of the same batch is a new row with a higher version.
 */
public class StatsBatch extends AbstractUniqueEntity {

    /**
     * Id of the batch the row belongs to; it equals nodeId when updateStats is given the batch
     * itself as its node.
     */
    private long batchId;
    private long nodeId;
    private String nodeUuid;
    private long version;
    private int fldCount;
    private int docCount;
    private int pageCount;
    private int indexedBatchCount;
    private int indexedFldCount;
    private int indexedDocCount;
    /**
     * Taken from the batch, not the node, so rows made for different nodes of one batch at the
     * same time point to the same session.
     */
    private StatsBatchSession statsBatchSession;
    private boolean deleted;
    private String reason;
    private Date startDate;
    private Date endDate;
    private long userId;
    private String sessionId;
    private long batchReleaseRunId;
    private String queue;
    private String mode;
    private String queueMode;

    public StatsBatch() {
    }

    /**
     * Takes the ids and counts of the node (the batch itself or one node of it), the statistics
     * session of the batch and the state of its workflow step. The row spans from startDate until
     * now.
     */
    public void updateStats(Batch batch, WNode node, Date startDate) {
        this.batchId = batch.getId();
        this.nodeId = node.getId();
        this.nodeUuid = node.getUuid();
        this.statsBatchSession = batch.getStatsBatchSession();
        // Counts what WNode.getNodesOfClass returns for a one-element list holding only this node;
        // the page count comes straight from the node.
        this.fldCount = WNode.getNodesOfClass(Collections.singletonList(node), Folder.class).size();
        this.docCount = WNode.getNodesOfClass(Collections.singletonList(node), Document.class).size();
        this.pageCount = node.getPageCount();
        // The indexed counters are reset before the walk, so calling updateStats again on the same
        // object recounts instead of adding to the earlier figures.
        this.indexedBatchCount = 0;
        this.indexedFldCount = 0;
        this.indexedDocCount = 0;
        // Walks the node's tree breadth first: each node with an index class adds one to the
        // counter of its kind, and a node that is neither Batch, Folder nor Document adds to none.
        // Example: a batch with an index class, one folder without one and two documents with one
        // give 1, 0 and 2.
        Enumeration en = node.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            WNode n = (WNode) en.nextElement();
            if (n.getIndexClass() == null) continue;
            if (n instanceof Batch) indexedBatchCount++;
            else if (n instanceof Folder) indexedFldCount++;
            else if (n instanceof Document) indexedDocCount++;
        }
        // Null when the batch has no process or the process has no step state; otherwise the name
        // of the state's enum constant, such as READY.
        this.queueMode = (batch.getProcess() != null && batch.getProcess().getStepState() != null)
                ? batch.getProcess().getStepState().name() : null;
        this.startDate = startDate;
        // The end is the clock at the moment of the call, so a row stored later still records when
        // updateStats ran.
        this.endDate = new Date();
    }

    public long getBatchId() { return batchId; }
    public void setBatchId(long batchId) { this.batchId = batchId; }
    public long getNodeId() { return nodeId; }
    public void setNodeId(long nodeId) { this.nodeId = nodeId; }
    public String getNodeUuid() { return nodeUuid; }
    public void setNodeUuid(String nodeUuid) { this.nodeUuid = nodeUuid; }
    /**
     * updateStats leaves the version alone; it changes only through this setter.
     */
    public long getVersion() { return version; }
    public void setVersion(long version) { this.version = version; }
    public int getFldCount() { return fldCount; }
    public void setFldCount(int fldCount) { this.fldCount = fldCount; }
    public int getDocCount() { return docCount; }
    public void setDocCount(int docCount) { this.docCount = docCount; }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
    public int getIndexedBatchCount() { return indexedBatchCount; }
    public void setIndexedBatchCount(int indexedBatchCount) { this.indexedBatchCount = indexedBatchCount; }
    public int getIndexedFldCount() { return indexedFldCount; }
    public void setIndexedFldCount(int indexedFldCount) { this.indexedFldCount = indexedFldCount; }
    public int getIndexedDocCount() { return indexedDocCount; }
    public void setIndexedDocCount(int indexedDocCount) { this.indexedDocCount = indexedDocCount; }
    public StatsBatchSession getStatsBatchSession() { return statsBatchSession; }
    public void setStatsBatchSession(StatsBatchSession statsBatchSession) { this.statsBatchSession = statsBatchSession; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public long getBatchReleaseRunId() { return batchReleaseRunId; }
    public void setBatchReleaseRunId(long batchReleaseRunId) { this.batchReleaseRunId = batchReleaseRunId; }
    public String getQueue() { return queue; }
    public void setQueue(String queue) { this.queue = queue; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public String getQueueMode() { return queueMode; }
    public void setQueueMode(String queueMode) { this.queueMode = queueMode; }
}
