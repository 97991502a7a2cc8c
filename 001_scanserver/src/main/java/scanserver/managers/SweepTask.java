package scanserver.managers;

/**
 * Task delegating to its scheduler
 */
class SweepTask implements Runnable {

	final SweepScheduler scheduler;
	
	/**
	 * Constructor
	 * @param scheduler
	 */
	SweepTask(SweepScheduler scheduler) {
		this.scheduler = scheduler;
	}
	
	@Override
	public void run() {
		SweepScheduler.access$000(scheduler);
	}
}
