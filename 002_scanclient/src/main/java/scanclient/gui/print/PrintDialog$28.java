package scanclient.gui.print;

/** 
 * Class for clicking the print button.
 *  
 */
class PrintDialog$28 implements Runnable {

	final private PrintDialog dialog;
	
	PrintDialog$28(PrintDialog dialog) {
		this.dialog=dialog;
	}

	/**
	 * Click the print button.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		dialog.print.doClick();		
	}
	 
}
