/*
 * Global permission singleton described as Override Job Scan Image Mode; GlobalPermission's
 * default impliedBy makes AdminPermission imply it.
 */
package scanclient.model.auth.perm;

public class OverrideJobScanImageModePermission
	extends GlobalPermission
{
	private static final long serialVersionUID = 2891665955923104868L;

	public static final OverrideJobScanImageModePermission INSTANCE = new OverrideJobScanImageModePermission();

	OverrideJobScanImageModePermission()
	{

		setDescription("Override Job Scan Image Mode");
	}

}
