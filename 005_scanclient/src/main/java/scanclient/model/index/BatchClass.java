package scanclient.model.index;

import scanclient.model.Job;

public class BatchClass extends IndexClass {

	/**
	 * Transient, so the job link is left out of serialization.
	 */
	private transient Job job;

	@Override
	public BatchClass clone() {
		return (BatchClass) super.clone();
	}

	/**
	 * Creates a backup copy; when attached to a job, the batch class of the job's backup is returned.
	 */
	@Override
	public BatchClass backup() {
		BatchClass ret = null;
		// Backing up a job-bound class backs up the whole job, and the returned copy belongs to
		// that job backup.
		if (job != null) {
			Job backupJob = job.backup();
			ret = backupJob.getBatchIndexClass();
		} else {
			ret = (BatchClass) super.backup();
		}
		return ret;
	}

	/**
	 * {@link #backup()}
	 * @return Backup copy in the provided job
	 */
	public BatchClass backupInJob(Job job) {
		// Copies only this class and binds the copy to the given job.
		BatchClass ret = (BatchClass) super.backup();
		ret.job = job;
		return ret;
	}

	/**
	 * @return Clones and sets the new job
	 */
	public BatchClass cloneInJob(Job job) {
		BatchClass ret = (BatchClass) super.clone();
		ret.job = job;
		return ret;
	}

	public Job getJob() {
		return this.job;

	}

	public void setJob(Job job) {
		this.job = job;
	}

	@Override
	public String toString() {
		return job != null ? job.toString() : super.toString();
	}

}
