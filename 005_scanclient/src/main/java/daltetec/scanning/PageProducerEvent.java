package daltetec.scanning;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.WNode;

import scanserver.model.StatsImportedItem;

/**
 * One event type for three notifications: page appended, batch switch and nodes deleted. Fields a
 * constructor does not take keep their defaults.
 */
public class PageProducerEvent extends EventObject {
	private Page page;
	/**
	 * Starts as NONE. An imageAppended listener sets it to report a problem back to the producer.
	 */
	private ScanError error = ScanError.NONE;
	private boolean splitDoc = false;
	private boolean splitFolder = false;
	private Map<String, String> properties = null;
	private Batch nextBatch;
	private boolean suspendCurrentBatch = false;
	private boolean setPropertiesOnParent = false;
	private StatsImportedItem statsImportedItem = null;
    private WNode nodesDeletedBelow = null;
    private List<WNode> deletedNodes = null;
	/**
	 * Set by a closeAndSwitchBatch listener. The producer then returns BATCH_COULD_NOT_CLOSE.
	 */
	private boolean closeBatchFailed = false;

	/**
	 * Constructs a PageProducerEvent object.
	 * 
	 * @param producer
	 *            the BasePageProducer that originated the event
	 * @param page
	 *            the Page that was added
	 * @param splitDoc
	 *            whether to split the document
	 * @param splitFolder
	 *            whether to split the folder
	 * @param properties
	 *            properties for the page
	 * @param setPropertiesOnParent
	 *            whether the properties are set on the parent
	 * @param statsImportedItem
	 *            item that allows for statistics
	 */
	public PageProducerEvent(BasePageProducer producer, Page page, boolean splitDoc, boolean splitFolder, Map<String, String> properties, boolean setPropertiesOnParent, StatsImportedItem statsImportedItem) {
		// EventObject rejects a null source, so producer must be non-null.
		super(producer);
		this.page = page;
		this.splitDoc = splitDoc;
		this.splitFolder = splitFolder;
		this.properties = properties;
		this.setPropertiesOnParent = setPropertiesOnParent;
		this.statsImportedItem = statsImportedItem;
	}

	/**
	 * Constructs a PageProducerEvent object with batch information
	 * 
	 * @param producer
	 *            the BasePageProducer that originated the event
	 * @param page
	 *            the current Page
	 * @param nextBatch
	 *            the batch to switch to
	 * @param suspendCurrentBatch
	 *            whether to suspend the current batch
	 */
	public PageProducerEvent(BasePageProducer producer, Page page, Batch nextBatch, boolean suspendCurrentBatch) {
		super(producer);
		this.page = page;
		this.nextBatch = nextBatch;
		this.suspendCurrentBatch = suspendCurrentBatch;
	}

    /**
     * Constructs a PageProducerEvent with nodesDeleted information
     * @param producer
     *  the BasePageProducer that originated the event
     * @param nodesDeletedBelow
     *  the parent WNode whose children are being deleted
     * @param deletedNodes
     *  the list of deleted children
     */
    public PageProducerEvent (BasePageProducer producer, WNode nodesDeletedBelow, List<WNode> deletedNodes) {
        super(producer);
        this.nodesDeletedBelow = nodesDeletedBelow;
        this.deletedNodes = deletedNodes;
    }

    /**
     * Returns the parent WNode whose children were deleted
     */
    public WNode getNodesDeletedBelow() {
        return nodesDeletedBelow;
    }

    /**
     * Returns the list of deleted children
     */
    public List<WNode> getDeletedNodes() {
        return deletedNodes;
    }

	/**
	 * Always returns the producer given to the constructor, since every constructor passes one.
	 */
	public BasePageProducer getPageProducer() {
		if (source instanceof BasePageProducer) {
			return (BasePageProducer) source;
		}
		return null;
	}

	public boolean isSetPropertiesOnParent() {
		return setPropertiesOnParent;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public Page getPage() {
		return page;
	}

	public ScanError getError() {
		return error;
	}

	/**
	 * The event is shared across listeners, so this value is visible to every listener notified
	 * later.
	 */
	public void setError(ScanError error) {
		this.error = error;
	}

	/**
	 * Sets whether we failed to close the previous batch
	 */
	public void setCloseBatchFailed(boolean closeBatchFailed) {
		this.closeBatchFailed = closeBatchFailed;
	}

	/**
	 * Returns whether we failed to close the previous batch
	 */
	public boolean didCloseBatchFailed() {
		return this.closeBatchFailed;
	}

	public void setSplitDoc(boolean splitDoc) {
		this.splitDoc = splitDoc;
	}

	public boolean isSplitDoc() {
		return splitDoc;
	}

	public boolean isSplitFolder() {
		return splitFolder;
	}

	public void setSplitFolder(boolean splitFolder) {
		this.splitFolder = splitFolder;
	}

	public void setNextBatch(Batch nextBatch) {
		this.nextBatch = nextBatch;
	}

	public Batch getNextBatch() {
		return nextBatch;
	}

	public void setSuspendCurrentBatch(boolean suspendCurrentBatch) {
		this.suspendCurrentBatch = suspendCurrentBatch;
	}

	public boolean getSuspendCurrentBatch() {
		return suspendCurrentBatch;
	}

	public StatsImportedItem getStatsImportedItem() {
		return statsImportedItem;
	}

	public void setStatsImportedItem(StatsImportedItem statsImportedItem) {
		this.statsImportedItem = statsImportedItem;
	}
}
