package scanclient.gui.actions;

import java.util.List;

import scanclient.model.WNode;

import daltetec.gui.SelectionDisplayOption;

/**
 * Basic interface for setting selection data
 */

public interface ISelectionSetter
{
	/**
	 * Select the given nodes
	 * @param nodes - list of nodes to select
	 * @param option - defines the way the nodes are needed to be selected
	 */
	void setSelection(List<? extends WNode> nodes, SelectionDisplayOption option);

	/**
	 * Clear selection of nodes
	 */
	void clearSelection();
}
