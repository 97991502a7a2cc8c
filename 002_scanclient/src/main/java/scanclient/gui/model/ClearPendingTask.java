package scanclient.gui.model;

import java.util.TimerTask;

/**
 * Clears the pending reference of the page result once the scheduled delay has passed.
 */
class ClearPendingTask extends TimerTask {
	ClearPendingTask(ImageAppendTask t) {
		this.imageAppendTask = t;
	}

	final ImageAppendTask imageAppendTask;

	@Override
	public void run() {
		imageAppendTask.pageResult.clearTask = null;
	}
}
