/*
 * Saves a batch while a WaitDialog is shown. Any exception from the save is rethrown wrapped in a
 * RuntimeException, whatever its type.
 */
package scanclient.gui.actions;

import scanclient.model.Batch;

import daltetec.gui.WaitDialog;

/**
 * Saves the batch to its local file.
 */
final class BatchSaver implements WaitDialog.Runnable {
	final Batch batch;

	BatchSaver(Batch batch) {
        this.batch = batch;
    }

    @Override
	public void run(WaitDialog waitdialog) {
        try {
            batch.saveToLocalFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
