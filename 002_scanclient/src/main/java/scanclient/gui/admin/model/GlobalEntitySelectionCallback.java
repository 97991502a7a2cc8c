package scanclient.gui.admin.model;

import javax.swing.tree.TreePath;

public interface GlobalEntitySelectionCallback {

	/**
	 * This method is called with the selected {@link TreePath}s.
	 *
	 * @param paths	Selected {@link TreePath}s.
	 */
	public void selectEntities(final TreePath[] paths);

}
