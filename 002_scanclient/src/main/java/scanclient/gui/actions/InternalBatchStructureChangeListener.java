/*
 * Callback receiving InternalBatchStructureModifiedEvent notifications about changes to a batch's
 * structure.
 */
package scanclient.gui.actions;

import java.util.EventListener;

public interface InternalBatchStructureChangeListener extends EventListener
{
	public void batchStructureModified(
		InternalBatchStructureModifiedEvent event
	);
}
