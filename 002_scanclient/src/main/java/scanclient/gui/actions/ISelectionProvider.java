package scanclient.gui.actions;

import java.util.List;

import scanclient.model.Batch;
import scanclient.model.WNode;

/**
 * Basic interface for getting selection and active batch data
 */
public interface ISelectionProvider
{
	/**
	 * Selection on batch, folder, document or page level
	 * @return List of selected nodes
	 */
	List<WNode> getSelection();

	/**
	 * Current active batch is the one to expect actions on
	 * @return The current active batch
	 */
	Batch getCurrentBatch();
}
