package scanclient.gui.review;

import scanclient.model.WNode;

/**
 * 
 * Interface to receive updated review information from the
 * delegating review panel
 * 
 */
public interface ReviewPanelDelegate {

	/**
	 * The given node data has been changed for the currently active wNode context
	 * 
	 * @param node The node whose review status changed
	 */
	public void reviewStatusChanged(WNode node);

	/**
	 * The user expects an update for the current context which involves the selection
	 * of the given node
	 * 
	 * @param nextNode The node to select
	 */
	public void moveToNode(WNode nextNode);
}
