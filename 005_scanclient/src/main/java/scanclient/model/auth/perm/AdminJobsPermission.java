/*
 * Singleton access permission described as Job Administrator; the inherited impliedBy names
 * AdminPermission as implying it.
 */
package scanclient.model.auth.perm;

public class AdminJobsPermission
	extends AccessPermission
{
	private static final long serialVersionUID = -8865840015913635093L;

	public static final AdminJobsPermission INSTANCE = new AdminJobsPermission();

	AdminJobsPermission()
	{

		setDescription("Job Administrator");
	}

}
