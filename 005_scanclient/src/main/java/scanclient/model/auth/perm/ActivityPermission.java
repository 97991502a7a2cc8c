package scanclient.model.auth.perm;

/**
 * A permission to run a specific activity and initiate events.
 */
public class ActivityPermission
	extends AccessPermission
{
	private static final long serialVersionUID = -4134618229147507712L;



	/**
	 * @param activity an activity name
	 */
	public ActivityPermission(String activity)
	{
		setActivity(activity);
	}

	/**
	 * Leaves activity null; hashCode and equals need it set before they are called.
	 */
	ActivityPermission()
	{

	}


	@Override
	public int hashCode()
	{
		if(!hashComputed) {
			// Computed once and cached. It uses ActivityPermission.class rather than getClass(),
			// so a subclass and a general instance with the same activity get the same hash,
			// matching equals.
			hashcode = ActivityPermission.class.hashCode() + activity.hashCode();
			hashComputed = true;
		}
		return hashcode;
	}
	/**
	 * Transient, so the cached hash is recomputed after deserialization.
	 */
	private transient boolean hashComputed = false;
	private transient int hashcode;

	@Override
	public boolean equals(Object o)
	{
		if(o==null) return false;
		if(o==this) return true;
		// Uses instanceof, not an exact class check, so a shared subclass instance equals a
		// general instance with the same activity name.
		if(o instanceof ActivityPermission) {
			ActivityPermission other = (ActivityPermission)o;
			return activity.equals(other.activity);
		}
		return false;
	}


	private String activity;

	/**
	 * @return the name of the activity that this permission is associated with
	 */
	public String getActivity()
	{
		return activity;
	}
	/**
	 * @param activity
	 */
	private void setActivity(String activity)
	{
		this.activity = activity;
	}

	/**
	 * Constructs an appropriate {@link ActivityPermission}
	 * for a given activity name.
	 * <p>
	 * If a known activity is passed, the appropriate
	 * {@link ActivityPermission} subclass instance is returned,
	 * otherwise a general ActivityPermission is created.
	 * </p>
	 *
	 * @param activity an activity name
	 * @return a permission matching the supplied activity name
	 */
	public static ActivityPermission getPermissionForActivity(
			String activity)
	{
		// A null name yields null rather than a permission.
		if(activity==null) {
			return null;
		} else if(activity.equals(CreateBatchPermission.INSTANCE.getActivity())) {
			return CreateBatchPermission.INSTANCE;
		} else if(activity.equals(ScanPermission.INSTANCE.getActivity())) {
			return ScanPermission.INSTANCE;
		} else if(activity.equals(IndexPermission.INSTANCE.getActivity())) {
			return IndexPermission.INSTANCE;
		} else {
			return new ActivityPermission(activity);
		}
	}
}
