/*
 * Singleton activity permission described as Create Batch.
 */
package scanclient.model.auth.perm;

public class CreateBatchPermission
	extends ActivityPermission
{
	private static final long serialVersionUID = -4747474652809446288L;

	public static final CreateBatchPermission INSTANCE = new CreateBatchPermission();

	CreateBatchPermission()
	{
		// getPermissionForActivity maps this key to INSTANCE; a plain ActivityPermission with the
		// same key compares equal, since only activity strings are compared.
		super("com.miriria.batch.create");
		setDescription("Create Batch");
	}

}
