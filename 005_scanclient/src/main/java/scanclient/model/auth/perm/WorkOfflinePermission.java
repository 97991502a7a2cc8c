package scanclient.model.auth.perm;

import java.util.Collections;
import java.util.Set;

public class WorkOfflinePermission
	extends GlobalPermission
{
	private static final long serialVersionUID = -2287196145439356957L;

	/**
	 * Shared instance; equality is by class, so every instance compares equal.
	 */
	public static final WorkOfflinePermission INSTANCE = new WorkOfflinePermission();



	WorkOfflinePermission()
	{

		setDescription("Work Offline");
	}


	/**
	 * Not implied by any other permission, not even by {@link AdminPermission}.
	 */
	@Override
	public Set<? extends GlobalPermission> impliedBy()
	{
		// Empty: not even Admin implies this, unlike the other global permissions.
		return Collections.unmodifiableSet(Collections.emptySet());
	}

}
