package scanclient.model.auth.perm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A permission that gives a user the right to perform certain
 * global administration tasks.
 * By default, global permissions are implied by {@link AdminPermission}.
 */
public abstract class GlobalPermission
	extends Permission
{

	private static final long serialVersionUID = -4203142925912527433L;


	/**
	 * By default, admins have all global permissions.
	 */
	@Override
	public Set<? extends GlobalPermission> impliedBy()
	{
		// Returns a new mutable set on each call; subclasses copy it and add to it.
		return new HashSet<GlobalPermission>(Arrays.asList(AdminPermission.INSTANCE));
	}
}
