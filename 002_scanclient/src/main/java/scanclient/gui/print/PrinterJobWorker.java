package scanclient.gui.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

import scanclient.gui.utils.ProgressMonitorEx;

/**
 * Create a new printing worker thread.
 */
class PrinterJobWorker extends SwingWorker {
    final PrinterJob pj;
    final ProgressMonitorEx progressMonitor;
    final PropertyChangeListener pageListener;
    final PrintDialog             dialog;
	private static final String[] strings;
	static {
		String[] result=new String[3];
		int index=0;
		String s="";
    	int l=s.length(); int pos=-1;
    	char c=15;
    	while (true) {
    		++pos;
    		char[ ] a=s.substring(pos, pos+c).toCharArray();
    		for (int n=(a.length), k=9, j=0; n>j; ++j) {
    			a[j]^=(char)(k^(j%7==0?'.':j%7==1?'\u0095':j%7==2?15:j%7==3?'H':j%7==4?'©':j%7==5?'J':'{'));
    		}
    		String s2=new String(a).intern();
    		result[index++]=s2;
    		if (l>(pos+=c)) {
    			c=s.charAt(pos);
    		}
    		else {
    			break;
    		}
    	}
    	strings=result;
	}
	/** Create a new printing worker thread.
	 * @param dialog The print dialog
	 * @param pj The printer job.
	 * @param progressMonitor The progress monitor.
	 * @param pageListener The page listener.
	 */
	PrinterJobWorker(PrintDialog dialog, PrinterJob pj, ProgressMonitorEx progressMonitor, PropertyChangeListener pageListener) {
		this.dialog=dialog;
		this.pj=pj;
		this.progressMonitor=progressMonitor;
		this.pageListener=pageListener;
	}

	/** Wrap the print command in a thread.
	 * @return Always true, even on error.
	 * @throws Exception Propagates exceptions
	 */
	@Override
	protected Object doInBackground() throws Exception {
		setProgress(1);
		try {
			pj.print();
		} catch (PrinterException e) {
			PrintDialog.logger.error(strings[ 0]);
		}
		PrintDialog.logger.debug(strings[ 1]);
		return true;
	}
	/** Remove the page listener if canceled, else complete the progress and dispose the dialog.
	 * 
	 */
	@Override
	protected void done() {
		if (progressMonitor.isCanceled()) {
			dialog.printable.removePropertyChangeListener(strings[ 2], pageListener);
		}
		else {
			progressMonitor.setProgress(Integer.MAX_VALUE);
			dialog.dispose();
		}
	}
}
