package scanclient.model.auth.perm;

/**
 * This class is for user permissions that are related to specific objects.
 * Permissions of this class can apply to (or be granted to) multiple objects.
 */
public abstract class ObjectPermission
	extends AccessPermission
{
	private static final long serialVersionUID = -985924604155792796L;

	/**
	 * The ID of the object that this permission applies to.
	 */
	protected long objectId;
	/**
	 * False unless the object in question is marked as deleted.
	 */
	protected boolean objectDeleted = false;

	/**
	 * Intended as a superconstructor for subclasses,
	 * which determine the type of the object ID.
	 * @param objectId any object ID
	 */
	protected ObjectPermission(long objectId) {
		super();
		setObjectId(objectId);
	}

	/**
	 * Leaves objectId at 0.
	 */
	ObjectPermission()
	{

	}

	/**
	 * @return the objectId
	 */
	public long getObjectId()
	{
		return objectId;
	}
	/**
	 * @param objectId the objectId to set
	 */
	private void setObjectId(long objectId)
	{
		this.objectId = objectId;
	}


	/**
	 * @return true if the object ID that this permission referred to is now deleted
	 */
	public boolean isObjectDeleted()
	{
		return objectDeleted;
	}
	/**
	 * @param objectDeleted
	 * true if the object ID that this permission referred to is now deleted,
	 * otherwise false
	 */
	public void setObjectDeleted(boolean objectDeleted)
	{
		// The deleted flag plays no part in equals, hashCode or the ID.
		this.objectDeleted = objectDeleted;
	}



	@Override
	public String getId()
	{
		// Example: a JobPermission for object 42 has the ID "JobPermission42".
		return super.getId() + objectId;
	}

	/**
	 * Combines the class-based hash code of this
	 * object permission instance with the hash code
	 * of the referenced object ID.
	 */
	@Override
	public int hashCode()
	{
		// Adds the Long hash of the object ID to the class hash. Equal permissions share class and
		// ID, so their hashes match.
		return super.hashCode() + ((Long)(objectId)).hashCode();
	}

	/**
	 * Two object permissions are equal if and only if they are of
	 * the same class and if they refer to the same object ID.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o==null) return false;
		// Exact class check: a JobPermission and another subtype with the same object ID are not
		// equal.
		if(!getClass().equals(o.getClass())) return false;
		ObjectPermission predicate=(ObjectPermission)o;
		//Object IDs alone are enough as they must already be of the same class
		if(objectId == predicate.objectId) return true;
		return false;
	}
}
