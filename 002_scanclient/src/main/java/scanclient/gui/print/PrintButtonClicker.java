package scanclient.gui.print;

/** 
 * Class for clicking the print button.
 *  
 */
class PrintButtonClicker implements Runnable {

	final private PrintDialog dialog;
	
	PrintButtonClicker(PrintDialog dialog) {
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
