/*
 * Carries the batch whose structure changed, plus an optional sibling page from the two-argument
 * constructor and an optional expanded node settable afterwards; both stay null unless supplied.
 */
package scanclient.gui.viewer;

import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.model.WNode;

public class BatchStructureEvent {
	
	private Batch batch;
	private Page suitableSiblingPage = null;
	private WNode expandedNode = null;
	
	public BatchStructureEvent(Batch batch) {
		this.batch = batch;
	}

	public BatchStructureEvent(Batch batch, Page suitableSiblingPage) {
		this.batch = batch;
		this.suitableSiblingPage = suitableSiblingPage;
	}
	
	public Page getSuitableSiblingPage() {
		return suitableSiblingPage;
	}

	public Batch getBatch() {
		return batch;
	}

	public WNode getExpandedNode()
		{ return expandedNode; }
	public void setExpandedNode(WNode expandedNode)
		{ this.expandedNode = expandedNode; }

}
