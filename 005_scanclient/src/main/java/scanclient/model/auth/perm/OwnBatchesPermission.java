/*
 * Global permission singleton described as Delete Own Batches, implied by AdminPermission through
 * the inherited impliedBy.
 */
package scanclient.model.auth.perm;

public class OwnBatchesPermission
	extends GlobalPermission
{
	private static final long serialVersionUID = 1149687885608885229L;

	public static final OwnBatchesPermission INSTANCE = new OwnBatchesPermission();

	OwnBatchesPermission()
	{

		setDescription("Delete Own Batches");
	}
}
