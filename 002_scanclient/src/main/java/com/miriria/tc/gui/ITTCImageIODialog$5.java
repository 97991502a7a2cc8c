package com.miriria.tc.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ITTCImageIODialog$5 implements ActionListener {
	final ITTCImageIODialog owner;

	ITTCImageIODialog$5(ITTCImageIODialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ITTCImageIODialog.access$900(this.owner, e);
	}
}
