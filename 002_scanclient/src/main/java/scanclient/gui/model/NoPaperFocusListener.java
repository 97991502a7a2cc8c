/*
 * When the no-paper dialog loses focus, closes that dialog and clears the shared flag, so the code
 * polling the flag learns it must stop. Gaining focus does nothing.
 */
package scanclient.gui.model;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import scanclient.gui.NoPaperDialog;

final class NoPaperFocusListener implements FocusListener {
	final NoPaperDialog dialog;

	final GoOnFlag goOn;

	NoPaperFocusListener(NoPaperDialog dialog, GoOnFlag goOn) {
		this.dialog = dialog;
		this.goOn = goOn;
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		ScannerPageProducer_EZTwain.closeNoPaperDialog(dialog);
		goOn.proceed = false;
	}
}
