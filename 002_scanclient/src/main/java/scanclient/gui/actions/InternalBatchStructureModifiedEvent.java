/*
 * Pairs a change type with an untyped payload for InternalBatchStructureChangeListener, with no
 * setters after construction.
 */
package scanclient.gui.actions;

/**
 * Auxiliary wrapper class for payload-carrying event
 * @see InternalBatchStructureChangeType
 */

public class InternalBatchStructureModifiedEvent
{
	private InternalBatchStructureChangeType type;
	private Object payload;

	public InternalBatchStructureModifiedEvent(
		InternalBatchStructureChangeType type,
		Object payload
	)
	{
		this.type = type;
		this.payload = payload;
	}

	public InternalBatchStructureChangeType getType()
	{
		return type;
	}

	public Object getPayload()
	{
		return payload;
	}

	@Override
	public String toString()
	{
		// Shows only the enum name, so the payload never appears, and a null type throws
		// NullPointerException.
		return type.name();
	}
}
