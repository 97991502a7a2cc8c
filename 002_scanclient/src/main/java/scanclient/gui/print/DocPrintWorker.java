package scanclient.gui.print;

import java.beans.PropertyChangeListener;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.SwingWorker;

import scanclient.gui.utils.ProgressMonitorEx;

/** 
 * Create a new worker thread to print a document.
 */
class DocPrintWorker extends SwingWorker {
    final DocPrintJob printJob;
    final Doc doc;
    final PrintRequestAttributeSet aset;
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
    		for (int n=(a.length), k=135, j=0; n>j; ++j) {
    			a[j]^=(char)(k^(j%7==0?'\u0013':j%7==1?'\u0011':j%7==2?'à':j%7==3?'ä':j%7==4?'ú':j%7==5?'¼':']'));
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
	/**
	 * Create a new worker thread to print a document.
	 * @param dialog The print dialog
	 * @param printJob The printer job.
	 * @param doc The document to print.
	 * @param aset The printer attributes.
	 * @param progressMonitor The status dialog's progress monitor.
	 * @param pageListener The page listener.
	 */
	DocPrintWorker(PrintDialog dialog, DocPrintJob printJob, Doc doc, PrintRequestAttributeSet aset, ProgressMonitorEx progressMonitor, PropertyChangeListener pageListener) {
		this.dialog=dialog;
		this.printJob=printJob;
		this.doc=doc;
		this.aset=aset;
		this.progressMonitor=progressMonitor;
		this.pageListener=pageListener;
	}

	/**
	 * Perform the actual Printing operation.
	 * @return Always True even on error.
	 * @throws Exception Propagates error
     */
    @Override
	protected Object doInBackground() throws Exception {
		setProgress(1);
		try {
			printJob.print(doc,aset);
		} catch (PrintException e) {
			PrintDialog.logger.error(strings[ 0]);
		}
		PrintDialog.logger.debug(strings[ 2]);
		return true;
	}
	/** 
	 * Remove the page listener if canceled, else complete the progress and dispose the dialog.
     */
    @Override
	protected void done() {
		if (progressMonitor.isCanceled()) {
			dialog.printable.removePropertyChangeListener(strings[ 1], pageListener);
		}
		else {
			progressMonitor.setProgress(Integer.MAX_VALUE);
			dialog.dispose();
		}
	}
}
