/*
 * Global permission singleton described as Override Job Scan Resolution; the inherited
 * GlobalPermission impliedBy makes AdminPermission imply it.
 */
package scanclient.model.auth.perm;

public class OverrideJobScanResolutionPermission
	extends GlobalPermission
{
	private static final long serialVersionUID = 8709750393217715648L;

	public static final OverrideJobScanResolutionPermission INSTANCE = new OverrideJobScanResolutionPermission();

	OverrideJobScanResolutionPermission()
	{

		setDescription("Override Job Scan Resolution");
	}
}
