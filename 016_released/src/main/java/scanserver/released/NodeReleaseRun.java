/*
 * Tracks one node's release run within a release instance, from its start time and target item
 * count to its finish. Callers report each item through itemReleaseFinished or itemReleaseFailed.
 * The run becomes finished, and gets its end time, once the distinct released items reach the
 * target. hasMoreItemsToRelease compares the target with released plus failed items.
 * clearFailedItems removes failed entries from that sum, so those items count as outstanding
 * again.
 */
package scanserver.released;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.WNode;

import daltetec.model.workflow.ProcessImpl;

public class NodeReleaseRun extends AbstractVersionedEntity {

    /**
     * Equality and hash use only itemId, so reporting the same item twice leaves one entry in a
     * set. HashSet.add keeps the first entry, with its first timestamp.
     */
    static class ItemRunEntry {

        private long itemId;
        private Timestamp timestamp;

        ItemRunEntry() {
        }

        /**
         * The timestamp is the moment the outcome was reported, not when the release began.
         */
        ItemRunEntry(WNode item) {
            this.itemId = item.getId();
            timestamp = new Timestamp(System.currentTimeMillis());
        }

        private long getItemId() {
            return itemId;
        }

        private void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public Timestamp getTimestamp() {
            return timestamp;
        }

        private void setTimestamp(Timestamp timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            return ((ItemRunEntry)obj).itemId == itemId;
        }

        @Override
        public int hashCode() {
            return new Long(itemId).hashCode();
        }
    }

    private ProcessImpl process;
    private WNode releaseNode;
    private Object error;
    private long nodeId;
    private int itemsToRelease;
    private Timestamp releaseStartTime;
    private Timestamp releaseEndTime;
    private boolean finished;
    private int attempts;
    private Set<ItemRunEntry> releasedItems;
    private Set<ItemRunEntry> failedItems;
    private long releaseInstanceId;

    NodeReleaseRun() {
    }

    NodeReleaseRun(ProcessImpl process, WNode node, int itemsToRelease,
            long releaseInstanceId) {
        this.process = process;
        this.releaseNode = node;
        this.error = null;
        this.nodeId = process.getNodeId();
        this.itemsToRelease = itemsToRelease;
        this.releaseStartTime = new Timestamp(System.currentTimeMillis());
        // A run with zero items is finished at construction and gets its end time at once, because
        // no itemReleaseFinished call would ever reach the count.
        finished = itemsToRelease == 0;
        this.releaseEndTime = finished ? new Timestamp(System.currentTimeMillis())
                : null;
        attempts = 0;
        // itemsToRelease is only a capacity hint for the set. It does not cap the set's size.
        releasedItems = new HashSet<NodeReleaseRun.ItemRunEntry>(itemsToRelease);
        failedItems = new HashSet<NodeReleaseRun.ItemRunEntry>();
        this.releaseInstanceId = releaseInstanceId;
    }

    public ProcessImpl getProcess() {
        return process;
    }

    public void setProcess(ProcessImpl process) {
        this.process = process;
    }

    public WNode getReleaseNode() {
        return releaseNode;
    }

    public void setReleaseNode(WNode releaseNode) {
        this.releaseNode = releaseNode;
    }

    public long getNodeId() {
        return nodeId;
    }

    private void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    int getItemsToRelease() {
        return itemsToRelease;
    }

    private void setItemsToRelease(int itemsToRelease) {
        this.itemsToRelease = itemsToRelease;
    }

    Timestamp getReleaseStartTime() {
        return releaseStartTime;
    }

    private void setReleaseStartTime(Timestamp releaseTime) {
        this.releaseStartTime = releaseTime;
    }

    Timestamp getReleaseEndTime() {
        return releaseEndTime;
    }

    private void setReleaseEndTime(Timestamp releaseEndTime) {
        this.releaseEndTime = releaseEndTime;
    }

    boolean isFinished() {
        return finished;
    }

    private void setFinished(boolean finished) {
        this.finished = finished;
    }

    int getAttempts() {
        return attempts;
    }

    void increaseAttemptCount() {
        ++attempts;
    }

    private void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    Set<ItemRunEntry> getBatchReleasedItems() {
        // The returned set is a read-only view, not a copy, so it shows entries added later.
        return Collections.unmodifiableSet(releasedItems);
    }

    private Set<ItemRunEntry> getReleasedItems() {
        return releasedItems;
    }

    private void setReleasedItems(Set<ItemRunEntry> releasedNodes) {
        this.releasedItems = releasedNodes;
    }

    /**
     * Duplicate reports of one item do not raise the size, so finishing needs that many distinct
     * items.
     */
    void itemReleaseFinished(WNode item) {
        releasedItems.add(new ItemRunEntry(item));
        // The check is exact equality and counts only released items. For example, with
        // itemsToRelease 3, the third distinct item sets finished. A run with any failed item does
        // not finish here until those items are reported again as released.
        if (releasedItems.size() == itemsToRelease) {
            finished = true;
            releaseEndTime = new Timestamp(System.currentTimeMillis());
        }
    }

    void itemReleaseFailed(WNode item) {
        failedItems.add(new ItemRunEntry(item));
    }

    boolean hasFailedItems() {
        return !failedItems.isEmpty();
    }

    boolean hasMoreItemsToRelease() {
        // For example, with 5 to release, 3 released and 1 failed, 5 > 4 gives true. One more
        // failure gives 5 > 5, which is false. A finished run always gives false.
        return finished ? false : itemsToRelease > releasedItems.size()
                + failedItems.size();
    }

    /**
     * After clearing, failed items no longer count toward hasMoreItemsToRelease. Those items count
     * as pending again.
     */
    void clearFailedItems() {
        failedItems.clear();
    }

    Set<ItemRunEntry> getBatchFailedItems() {
        return Collections.unmodifiableSet(failedItems);
    }

    private Set<ItemRunEntry> getFailedItems() {
        return failedItems;
    }

    private void setFailedItems(Set<ItemRunEntry> failedItems) {
        this.failedItems = failedItems;
    }

    long getReleaseInstanceId() {
        return releaseInstanceId;
    }

    private void setReleaseInstanceId(long releaseInstanceId) {
        this.releaseInstanceId = releaseInstanceId;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

}
