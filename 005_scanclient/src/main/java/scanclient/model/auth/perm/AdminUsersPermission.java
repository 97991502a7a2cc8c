/*
 * Global permission singleton described as User Administrator; it keeps GlobalPermission's
 * impliedBy, so AdminPermission implies it.
 */
package scanclient.model.auth.perm;

public class AdminUsersPermission
	extends GlobalPermission
{
	private static final long serialVersionUID = -7717604719773425403L;

	public static final AdminUsersPermission INSTANCE = new AdminUsersPermission();

	AdminUsersPermission()
	{

		setDescription("User Administrator");
	}

}
