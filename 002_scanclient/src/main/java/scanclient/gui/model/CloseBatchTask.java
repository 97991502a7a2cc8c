package scanclient.gui.model;

import scanclient.model.Batch;

import daltetec.scanning.ScanError;

/**
 * Closes the current batch and switches to the next one, reporting any error to the model.
 */
class CloseBatchTask implements Runnable {
	final AppLog appLog;
	final AppLog.BatchSwitchResult switchResult;
	final Batch nextBatch;

	CloseBatchTask(AppLog appLog, AppLog.BatchSwitchResult switchResult, Batch nextBatch) {
		this.appLog = appLog;
		this.switchResult = switchResult;
		this.nextBatch = nextBatch;
	}

	@Override
	public void run() {
		ScanError re;
		re = appLog.fireCloseAndSwitchBatch(switchResult.getCurrentBatch(), nextBatch,
				switchResult.getSwitchOptions());
		if (re != ScanError.NONE) {
			appLog.setError(re);
		}
	}

}
