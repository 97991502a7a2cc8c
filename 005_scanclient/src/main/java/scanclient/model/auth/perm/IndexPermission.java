/*
 * Singleton activity permission described as Index; getPermissionForActivity returns INSTANCE for
 * its activity key.
 */
package scanclient.model.auth.perm;

public class IndexPermission
	extends ActivityPermission
{
	private static final long serialVersionUID = 7358702864847593619L;

	public static final IndexPermission INSTANCE = new IndexPermission();

	IndexPermission()
	{
		super("com.miriria.index");
		setDescription("Index");
	}

}
