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
		scheduler.sweep();
	}
}
