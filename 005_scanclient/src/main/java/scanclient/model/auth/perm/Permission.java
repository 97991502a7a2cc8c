package scanclient.model.auth.perm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.model.UuidEntity;
import scanclient.util.translate.Translator;

/**
 * Represents an access right to an object or activity.
 */
public abstract class Permission
	implements UuidEntity, Serializable
{
	private static final long serialVersionUID = 5015756928325377099L;


	/**
	 * Shared by all instances; while null, toString returns untranslated text.
	 */
	public static Translator translator = null;



	Permission()
	{

	}

	/**
	 * Constructs an instance and sets its description to
	 * the description provided.
	 *
	 * @param description the description for this permission
	 */
	protected Permission(String description)
	{
		setDescription(description);
	}

	/**
	 * By default, two permissions of exactly the same class are equal.
	 * Normally a singleton pattern is used to make sure only
	 * one instance of a subclass is ever used.
	 */
	@Override
	public int hashCode()
	{
		// Class-based hash, consistent with the class-only equals below.
		return getClass().hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		if(o==null) return false;
		// Only the exact class is compared; subclasses with per-instance data must override both
		// this and hashCode.
		return getClass().equals(o.getClass());
	}

	/**
	 * Returns the {@link #displayString} if it is set,
	 * otherwise the description; the result is translated
	 * if a {@link #translator} is set and knows it.
	 * Returns the empty string if nothing is set.
	 */
	@Override
	public String toString()
	{
		String s = displayString!=null ? displayString : description;
		if(s==null) return "";
		if(translator!=null) {
			// Example: "Create Batch" becomes the key "create_batch", looked up in the
			// "Permissions" group.
			String key = s.toLowerCase ().replace(' ', '_');
			String tr = translator.getTransMsg(key, "Permissions");
			// Falls back to the raw text when the translator has no entry.
			if(!tr.equals(Translator.NOT_FOUND)) return tr;
		}
		return s;
	}

	/**
	 * By default, this permission is implied by {@link AdminPermission}.
	 *
	 * @return a set of permissions that imply this permission
	 */
	public Set<? extends Permission> impliedBy()
	{
		// Returns a new mutable set on each call, so callers may copy it or add to it.
		return new HashSet<Permission> (
				Arrays.asList ( AdminPermission.INSTANCE));
	}

	/**
	 * @return the ID of this permission
	 */
	public String getId()
	{
		// Default ID is the simple class name, for example "ScanPermission"; subclasses append
		// their own part.
		return getClass().getSimpleName();
	}
	/**
	 * @param id
	 */
	protected void setId(String id)
	{

	}
	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	/**
	 * @param displayString the displayString to set
	 */
	public void setDisplayString(String displayString)
	{
		this.displayString = displayString;
	}

	private String description;

	/**
	 * A display string text to show instead of the actual
	 * description stored in this instance when making
	 * {@link #toString} calls.
	 * To set the field, use {@link #setDisplayString(String)}.
	 */
	protected String displayString = null;


	@Override
	public String getUuid()
	{
		// The entity UUID is the permission ID, so identity as an entity follows getId.
		return getId();
	}


	@Override
	public Permission clone()
	{
		try {
			return (Permission) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * @return a list of all concrete values of {@link Permission}
	 */
	public static List<Permission> getAllPermissions()
	{
		// Lists only the shared instances. Custom permissions, general activity permissions and
		// single-job permissions are not included.
		List<Permission> list = new ArrayList<Permission>();
		list.add(AdminPermission.INSTANCE);
		list.add(CreateBatchPermission.INSTANCE);
		list.add(ScanPermission.INSTANCE);
		list.add(IndexPermission.INSTANCE);

		list.add(BatchManagerPermission.INSTANCE);
		list.add(PrivateBatchesOfOthersPermission.INSTANCE);
		list.add(OwnBatchesPermission.INSTANCE);
		list.add(CreateGlobalAnnouncementPermission.INSTANCE);
		list.add(CreateGroupAnnouncementPermission.INSTANCE);

		list.add(OverrideJobScanProfilePermission.INSTANCE);
		list.add(OverrideJobScanImageModePermission.INSTANCE);
		list.add(OverrideJobScanPageModePermission.INSTANCE);
		list.add(OverrideJobScanResolutionPermission.INSTANCE);

		list.add(AdminUsersPermission.INSTANCE);

		list.add(AdminJobsPermission.INSTANCE);

		list.add(WorkOfflinePermission.INSTANCE);

		// Only the all-jobs permission; single-job permissions are created for each job.
		list.add(JobPermission.INSTANCE_ALL_JOBS);
		return list;
	}


}
