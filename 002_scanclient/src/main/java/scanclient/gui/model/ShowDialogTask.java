/*
 * Runnable that only makes the given no-paper dialog visible when run; the focus listener hides it
 * again.
 */
package scanclient.gui.model;

import scanclient.gui.NoPaperDialog;

class ShowDialogTask implements Runnable {
	 final NoPaperDialog dialog;
	 
	 final ScanController controller;
	 
	 ShowDialogTask(ScanController controller, final NoPaperDialog dialog) {
		 this.controller = controller;
		 this.dialog = dialog;
	 }
	 
		@Override
		public void run() {
			this.dialog.setVisible(true);
		}
}
