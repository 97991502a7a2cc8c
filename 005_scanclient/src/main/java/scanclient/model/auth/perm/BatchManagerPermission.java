/*
 * Singleton access permission described as Batch Manager; Permission's class-based equals makes
 * every instance equal to INSTANCE.
 */
package scanclient.model.auth.perm;

public class BatchManagerPermission
	extends AccessPermission
{
	private static final long serialVersionUID = 4897237809544157843L;

	public static final BatchManagerPermission INSTANCE = new BatchManagerPermission();

	BatchManagerPermission()
	{

		setDescription("Batch Manager");
	}

}
