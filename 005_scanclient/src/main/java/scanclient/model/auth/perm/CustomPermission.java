package scanclient.model.auth.perm;

import scanclient.model.UuidUtil;

/**
 * A permission that is not implied or associated with any specific activities or objects built into the program.
 * <p>
 * Two instances of {@link CustomPermission} are equal
 * if and only if they are of the same class and their IDs are equal.
 * </p>
 */
public class CustomPermission
	extends AccessPermission
{
	private static final long serialVersionUID = 1442102579227678778L;

	public CustomPermission()
	{
		super();
	}

	/**
	 * Creates an instance and sets its name.
	 *
	 * @param name the name of this instance
	 */
	public CustomPermission(String name)
	{
		super();
		setDescription(name);
	}

	/**
	 * The ID is stored divided into two parts:
	 * the part that belongs to all {@link CustomPermission}s
	 * is derived from the class,
	 * while the UUID part is stored individually,
	 * because it is different for every instance.
	 */
	private String uuidPart = null;

	private String getUuidPart()
	{
		// Generated lazily on first use and kept, so the ID stays fixed from then on.
		if(uuidPart==null) uuidPart = UuidUtil.generateUuid();
		return uuidPart;
	}

	/**
	 * @param uuidPart the uuidPart to set
	 */
	private void setUuidPart(String uuidPart)
	{
		this.uuidPart = uuidPart;
	}

	/**
	 * @return the custom name of this permission
	 */
	public String getName()
	{
		return getDescription();
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		setDescription(name);
	}


	/**
	 * @return the ID of this permission, including its UUID part
	 * @see scanclient.model.auth.perm.Permission#getId()
	 */
	@Override
	public String getId()
	{

		// The ID is the class prefix from Permission.getId, "CustomPermission", followed by the
		// UUID part.
		return super.getId() + getUuidPart();
	}

	/**
	 * @param id the ID of this permission
	 * @see scanclient.model.auth.perm.Permission#setId(java.lang.String)
	 */
	@Override
	protected void setId(String id)
	{
		// Expects id to begin with the class prefix; that many leading characters are dropped
		// without checking, and the rest becomes the UUID part.
		setUuidPart(id.substring(super.getId().length()));
	}

	@Override
	public int hashCode()
	{
		// Hashes the full ID, which may generate the UUID on first call.
		return getId().hashCode();
	}

	/**
	 * Two instances of {@link CustomPermission} are equal
	 * if and only if they are of the same class and their IDs are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null) return false;
		// Exact class check: instances of different subclasses are never equal.
		if(this.getClass()!=o.getClass()) return false;
		CustomPermission p = (CustomPermission) o;
		return getId().equals(p.getId());
	}

	@Override
	public String toString()
	{
		// Unlike Permission.toString, no translation lookup is done here.
		if(displayString!=null) return displayString;
		return getDescription();
	}
}
