/*
 * Passes the Cancel button's action to its dialog through the dialog's static hook, which cancels
 * the running worker without interrupting it.
 */
package com.miriria.tc.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {
	final ITTCImageIODialog owner;

	CancelButtonListener(ITTCImageIODialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ITTCImageIODialog.cancelActionPerformed(this.owner, e);
	}
}
