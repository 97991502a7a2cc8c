package scanserver.managers;

/**
 * Task delegating to its registry
 */
class PollTask implements Runnable {

	final ManagerRegistry registry;
	
	/**
	 * Constructor
	 * @param registry
	 */
	PollTask(ManagerRegistry registry) {
		this.registry = registry;
	}
	
	@Override
	public void run() {
		registry.poll();
	}
}
