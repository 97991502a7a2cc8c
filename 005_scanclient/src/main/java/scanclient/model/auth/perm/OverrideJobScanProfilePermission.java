/*
 * Global permission singleton described as Override Job Scan Profile; AdminPermission implies it
 * through GlobalPermission's default impliedBy.
 */
package scanclient.model.auth.perm;

public class OverrideJobScanProfilePermission
	extends GlobalPermission
{
	private static final long serialVersionUID = -2272877583441820847L;

	public static final OverrideJobScanProfilePermission INSTANCE = new OverrideJobScanProfilePermission();

	OverrideJobScanProfilePermission()
	{

		setDescription("Override Job Scan Profile");
	}

}
