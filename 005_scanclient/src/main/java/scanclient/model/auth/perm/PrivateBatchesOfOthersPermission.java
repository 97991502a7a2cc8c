/*
 * Global permission singleton described as Private Batches of Other Users; its class alone decides
 * equality, and AdminPermission implies it.
 */
package scanclient.model.auth.perm;

public class PrivateBatchesOfOthersPermission
	extends GlobalPermission
{
	private static final long serialVersionUID = 9000655392171622721L;

	public static final PrivateBatchesOfOthersPermission INSTANCE = new PrivateBatchesOfOthersPermission();

	PrivateBatchesOfOthersPermission()
	{

		setDescription("Private Batches of Other Users");
	}

}
