/*
 * Global permission singleton described as Override Job Scan Page Mode, implied by AdminPermission
 * through the inherited impliedBy.
 */
package scanclient.model.auth.perm;

public class OverrideJobScanPageModePermission
	extends GlobalPermission
{
	private static final long serialVersionUID = -1039644620050032018L;

	public static final OverrideJobScanPageModePermission INSTANCE = new OverrideJobScanPageModePermission();

	OverrideJobScanPageModePermission()
	{

		setDescription("Override Job Scan Page Mode");
	}

}
