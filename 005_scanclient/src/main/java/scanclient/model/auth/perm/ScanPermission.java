/*
 * Singleton activity permission described as Scan; getPermissionForActivity returns INSTANCE for
 * its activity key.
 */
package scanclient.model.auth.perm;

public class ScanPermission
	extends ActivityPermission
{
	private static final long serialVersionUID = -3783489637593822130L;

	public static final ScanPermission INSTANCE = new ScanPermission();

	ScanPermission()
	{
		super("com.miriria.scan");
		setDescription("Scan");
	}

}
