/*
 * Global permission described as Admin, shared as INSTANCE; its empty impliedBy ends the chain,
 * since GlobalPermission's default names it as the implier.
 */
package scanclient.model.auth.perm;

import java.util.Collections;
import java.util.Set;

public class AdminPermission
	extends GlobalPermission
{
	private static final long serialVersionUID = -114801996547039493L;

	public static final AdminPermission INSTANCE = new AdminPermission();

	AdminPermission()
	{
		setDescription("Admin");
	}

	@Override
	public Set<? extends GlobalPermission> impliedBy()
	{
		//Admin is not implied by any other permission
		return Collections.emptySet();
	}
}
