/*
 * Hides the given no-paper dialog as soon as it loses focus, so clicking elsewhere dismisses it;
 * gaining focus does nothing and the controller is only stored.
 */
package scanclient.gui.model;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import scanclient.gui.NoPaperDialog;

class DialogFocusHideListener implements FocusListener {
	final NoPaperDialog dialog;
	 
	 final ScanController controller;
	 
	 DialogFocusHideListener(ScanController controller, final NoPaperDialog dialog) {
		 this.controller = controller;
		 this.dialog = dialog;
	 }
	 
		@Override
		public void focusGained(FocusEvent focusevent) {
		}
		@Override
		public void focusLost(FocusEvent focusevent) {
			/*Hide the dialog when it loses focus*/
			this.dialog.setVisible(false);
		}
}
