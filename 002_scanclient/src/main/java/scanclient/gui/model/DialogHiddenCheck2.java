/*
 * Reports the no-paper dialog as hidden whenever it is not visible, whether it was closed or
 * hidden on focus loss.
 */
package scanclient.gui.model;

import scanclient.gui.NoPaperDialog;

class DialogHiddenCheck2 implements DialogHiddenCheck {
	final NoPaperDialog dialog;
	 
	 final ScanController controller;
	 DialogHiddenCheck2(ScanController controller, NoPaperDialog dialog) {
		 this.controller = controller;
		 this.dialog = dialog;
	 }
	@Override
	public boolean isHidden() {
		return !dialog.isVisible();
	}
}
