package scanclient.gui.print;

import java.util.concurrent.Callable;

import scanclient.gui.utils.ProgressMonitorEx;

/** Class to cancel printing.
 *  
 */
class PrinterJobCancelCheck implements Callable<Boolean> {
	final ProgressMonitorEx progressMonitor;
	final PrintDialog             dialog;
	/** Create a new anonymous class to cancel printing.
	 * 
	 */
	PrinterJobCancelCheck(PrintDialog dialog, ProgressMonitorEx progressMonitor) {
		this.dialog=dialog;
		this.progressMonitor=progressMonitor;
	}

	/** 
	 * Return whether progressMonitor was canceled.
	 * @return Bolean if canceled.
	 * @throws Exception if there was an error
     */
    @Override
	public Boolean call() throws Exception {
		return progressMonitor.isCanceled();
	}

}
