package scanclient.gui.model;

/**
 * Wraps a task that is run by a thread of the {@link NamedThreadFactory}.
 */
class ThreadNameRunnable implements Runnable {
	final Runnable task;
	final NamedThreadFactory factory;

	ThreadNameRunnable(NamedThreadFactory factory, Runnable task) {
		this.factory = factory;
		this.task = task;
	}

	@Override
	public void run() {
		task.run();
	}

}
