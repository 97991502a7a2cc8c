/*
 * Object permission for one job ID, where ID 0 means all jobs; ObjectPermission supplies equality
 * and IDs, so two JobPermission(5) instances are equal and both have ID JobPermission5.
 */
package scanclient.model.auth.perm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JobPermission
	extends ObjectPermission
{
	private static final long serialVersionUID = 5230773728682279577L;

	public final static long JOB_ID_ALL = 0;


	public final static JobPermission INSTANCE_ALL_JOBS = new JobPermission(JOB_ID_ALL, "All_Jobs");

	private JobPermission(long jobId, String name) {
		super(jobId);
		setDescription(name);
	}


	/**
	 * @param jobId
	 */
	public JobPermission(long jobId)
	{
		super(jobId);
	}

	JobPermission() {
		super();
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public Set<Permission> impliedBy()
	{
		Set<Permission> implying = new HashSet<Permission>(super.impliedBy());
		// Example: job 7 is implied by AdminPermission and INSTANCE_ALL_JOBS, while the all-jobs
		// instance is implied only by AdminPermission and never by itself.
		if(getObjectId()!=JOB_ID_ALL) { //All jobs includes single jobs.
			implying.add(INSTANCE_ALL_JOBS);
		}
		return Collections.unmodifiableSet(implying);
	}

	@Override
	public String toString() {
		// Only the all-jobs case reaches Permission.toString and its translation, looked up under
		// the key all_jobs; single jobs show their text untranslated.
		if(objectId==JOB_ID_ALL) return super.toString();
		if(displayString!=null) return displayString;
		return getDescription();
	}
}
