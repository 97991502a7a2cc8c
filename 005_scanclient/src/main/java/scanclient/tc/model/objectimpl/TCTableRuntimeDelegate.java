/*
 * Callback that a TCTable notifies after a row has been inserted or deleted in all of its columns.
 */
package scanclient.tc.model.objectimpl;

public abstract interface TCTableRuntimeDelegate {
	public abstract void rowAdded(TCTable table, int row);

	public abstract void rowDeleted(TCTable table, int row);
}
