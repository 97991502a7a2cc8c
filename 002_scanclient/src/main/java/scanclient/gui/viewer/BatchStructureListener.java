/*
 * Listener contract: implementers get a BatchStructureEvent through batchStructureChanged.
 */
package scanclient.gui.viewer;

import java.util.EventListener;

public interface BatchStructureListener extends EventListener {
	public void batchStructureChanged(BatchStructureEvent event);
}
