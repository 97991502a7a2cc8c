/*
 * Collects per-node statistics for a WNode within a batch: the ids of the node, its parent, index
 * class and form type, its page count, and running counters of child changes, key strokes,
 * user-modified fields and imported files. The constructor takes a snapshot of the node through
 * updateStats and then registers the object with its StatsBatchSession. Counters change only
 * through the increment and add methods, while updateStats refreshes the snapshot values from the
 * live node whenever it is called.
 */
package scanserver.model;

import java.io.ObjectStreamException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Document;
import scanclient.model.WNode;
import scanclient.model.index.Field;

public class StatsNodeSession extends AbstractUuidEntity {

	private static Logger logger = Logger.getLogger(StatsNodeSession.class);

    private StatsNodeSession() {}

    private StatsBatchSession batchSession = null;
    private WNode node = null;
    /**
     * Stays -1 when the node has no WNode parent; the id fields below likewise use 0 for an absent
     * node, parent, index class or form type.
     */
    private int nodeIndex = -1;
    private long nodeId = 0;
    private long parentNodeId = 0;
    private long indexClassId = 0;
    private long formTypeId = 0;
    private long parentIndexClassId = 0;
    private int childrenAdded = 0;
    private int childrenDeleted = 0;
    private int childrenReplaced = 0;
    private boolean nodeDeleted = false;
    private int pageCount = 0;
    private int userModifiedFieldCount = 0;
    private int keyStrokes = 0;
    private Set<StatsImportedItem> importedItems = new HashSet<StatsImportedItem>();
    /**
     * Holds each distinct Field the user changed, and its size is what userModifiedFieldCount
     * reports.
     */
    private transient Set<Field> modifiedFields = new HashSet<Field>();


    /**
     * updateStats runs before the batch session is set and before addNodeStats, so the batch
     * receives an object whose ids and page count are already filled in. With a null batch the
     * object is not registered anywhere.
     */
    public StatsNodeSession(WNode node, StatsBatchSession batchStats) {
    	this.node = node;
    	updateStats();
    	this.batchSession = batchStats;
    	if(this.batchSession != null)
    		this.batchSession.addNodeStats(this);
    }

    // the transient field set is not restored by deserialization
    protected Object readResolve() throws ObjectStreamException {
        modifiedFields = new HashSet<Field>();
        return this;
    }

    public StatsBatchSession getStatsBatchSession() {
    	return this.batchSession;
    }
    public void setStatsBatchSession(StatsBatchSession sts) {
    	this.batchSession = sts;
    }

	private long getNodeId() {
		return nodeId;
	}

	private void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	private int getNodeIndex() {
		return nodeIndex;
	}

	private void setNodeIndex(int nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	/**
	 * Derived from the class of the node held now rather than stored, which is why setNodeType
	 * discards its argument.
	 */
	private String getNodeType() {
		return this.node != null ? this.node.getClass().getSimpleName() : null;
	}

	private void setNodeType(String nodeType) {
	}

	private long getParentNodeId() {
		return parentNodeId;
	}

	private void setParentNodeId(long parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	/**
	 * Unlike updateStats, this reports any parent type, not only WNode parents, and gives null
	 * when there is no node or no parent.
	 */
	private String getParentNodeType() {
		if(this.node == null)
			return null;
		if(this.node.getParent() == null)
			return null;
		return this.node.getParent().getClass().getSimpleName();
	}

	private void setParentNodeType(String parentNodeType) {
	}

	private long getIndexClassId() {
		return indexClassId;
	}

	private void setIndexClassId(long indexClassId) {
		this.indexClassId = indexClassId;
	}

	private long getFormTypeId() {
		return formTypeId;
	}

	private void setFormTypeId(long formTypeId) {
		this.formTypeId = formTypeId;
	}

	private long getParentIndexClassId() {
		return parentIndexClassId;
	}

	private void setParentIndexClassId(long parentIndexClassId) {
		this.parentIndexClassId = parentIndexClassId;
	}

	private int getChildrenAdded() {
		return childrenAdded;
	}

	private void setChildrenAdded(int numberOfChildrenAdded) {
		this.childrenAdded = numberOfChildrenAdded;
	}

	private int getChildrenDeleted() {
		return childrenDeleted;
	}

	private void setChildrenDeleted(int numberOfChildrenDeleted) {
		this.childrenDeleted = numberOfChildrenDeleted;
	}

	private int getChildrenReplaced() {
		return childrenReplaced;
	}

	private void setChildrenReplaced(int numberOfChildrenDeleted) {
		this.childrenReplaced = numberOfChildrenDeleted;
	}

	/**
	 * The counters add whatever count is passed, with no range check, so a negative count lowers
	 * them.
	 */
	public void incrementChildrenAdded(int count) {
		this.childrenAdded += count;
	}

	public void incrementChildrenDeleted(int count) {
		this.childrenDeleted += count;
	}

	public void incrementChildrenReplaced(int count) {
		this.childrenReplaced += count;
	}

	private boolean isNodeDeleted() {
		return nodeDeleted;
	}

	public void setNodeDeleted(boolean nodeDeleted) {
		this.nodeDeleted = nodeDeleted;
	}

	private int getPageCount() {
		return pageCount;
	}

	private void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	private int getUserModifiedFieldCount() {
		return userModifiedFieldCount;
	}

	private void setUserModifiedFieldCount(int userModifiedFieldCount) {
		this.userModifiedFieldCount = userModifiedFieldCount;
	}

	/**
	 * The count is taken from the set size, so re-adding an equal Field leaves it unchanged:
	 * adding A, then B, then A again gives 2, and only the first two calls log.
	 */
	public void addModifiedField(Field field) {
		boolean added = modifiedFields.add(field);
		userModifiedFieldCount = modifiedFields.size();
		if(added && logger.isDebugEnabled())
			logger.debug(String.format("Field modified: '%s', modifiedFieldCount=%d",
					field.getName(), userModifiedFieldCount));
	}

	private int getKeyStrokes() {
		return keyStrokes;
	}

	private void setKeyStrokes(int keyStrokes) {
		this.keyStrokes = keyStrokes;
	}

	public void incrementKeyStrokes(int keystrokes) {
		this.keyStrokes += keystrokes;
		if(logger.isTraceEnabled())
			logger.trace(String.format("incrementKeyStrokes: count=%d, keyStrokes=%d",
					keystrokes, this.keyStrokes));
	}

	private Set<StatsImportedItem> getImportedItems() {
		return importedItems;
	}

	private void setImportedItems(Set<StatsImportedItem> importedItems) {
		this.importedItems = importedItems;
	}

	/**
	 * Null items are ignored, and an item equal to one already present is not added a second time.
	 */
	public void addImportedItem(StatsImportedItem item) {
		if(item != null)
			this.importedItems.add(item);
	}

	/**
	 * A parent counts only if it is a WNode, since instanceof is false for null and for other
	 * types. For a node with id 42 whose parent is not a WNode, this sets nodeId 42, nodeIndex -1,
	 * parentNodeId 0 and parentIndexClassId 0. formTypeId is filled only for a Document that has a
	 * form type.
	 */
	public void updateStats() {
		this.nodeId = this.node != null ? this.node.getId() : 0;
        WNode parent = (this.node != null && this.node.getParent() instanceof WNode)
    		? (WNode)this.node.getParent() : null;
		this.nodeIndex = parent != null ? this.node.getNodeIndex() : -1;
		this.parentNodeId = parent != null ? parent.getId() : 0;
		this.indexClassId = this.node != null && this.node.getIndexClass() != null
				? this.node.getIndexClass().getId() : 0;
		this.formTypeId = this.node instanceof Document
				&& ((Document)this.node).getFormType() != null
				? ((Document)this.node).getFormType().getId() : 0;
		this.parentIndexClassId = parent != null && parent.getIndexClass() != null
			? parent.getIndexClass().getId() : 0;
		this.pageCount = this.node != null ? this.node.getPageCount() : 0;
	}

}
