/*
 * Holds the batch and job that the scan tasks are currently working on. Setting a batch always
 * resets the job to that batch's job, while setCurrentJob can change the job on its own.
 */
package scanclient.gui.tasks;

import scanclient.model.Batch;
import scanclient.model.Job;

public class ScanTaskContext {

    private Batch currentBatch;
    private Job currentJob;

    public Batch getCurrentBatch() {
        return currentBatch;
    }

    /**
     * Any job set earlier through setCurrentJob is discarded; a null batch throws
     * NullPointerException at getJob.
     */
    public void setCurrentBatch(Batch currentBatch) {
        this.currentBatch = currentBatch;
        this.currentJob = this.currentBatch.getJob();
    }

    public Job getCurrentJob() {
        return currentJob;
    }

    /**
     * The batch stays as it is, so the job and the batch can disagree until the next
     * setCurrentBatch.
     */
    public void setCurrentJob(Job currentJob) {
        this.currentJob = currentJob;
    }

    public ScanTaskContext(Batch currentBatch) {
        this.currentBatch = currentBatch;
        this.currentJob = this.currentBatch.getJob();
    }
}
