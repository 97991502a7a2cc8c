/*
 * Checked exception that wraps a cause together with the batch it concerns, so a handler can reach
 * that batch.
 */
package scanclient.gui.model;

import scanclient.comm.ObfNoName;
import scanclient.model.Batch;

@ObfNoName
public class BatchException extends Exception
{
	private final Batch batch;
	public BatchException(Throwable t,Batch batch)
	{
		super(t);
		this.batch=batch;
	}
	
	/**
	 * @return the batch
	 */
	public Batch getBatch() {
		return batch;
	}
}
