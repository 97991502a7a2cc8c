/*
 * Builds a new batch from a separation setting and the page being batched.
 */
package scanclient.gui.model;

import scanclient.model.Batch;
import scanclient.model.BatchSeparation;
import scanclient.model.Page;

public interface BatchFactory
{	
	Batch getNewBatch(BatchSeparation sep, Page batchedPage);
}
