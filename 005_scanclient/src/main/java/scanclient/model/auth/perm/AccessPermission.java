package scanclient.model.auth.perm;

/**
 * A permission to access an object.
 * Abstract superclass.
 */
public abstract class AccessPermission
	extends Permission
{
	/**
	 * Fixed serial version; changing it breaks reading previously serialized permissions.
	 */
	private static final long serialVersionUID = -1842461948043062768L;

}
