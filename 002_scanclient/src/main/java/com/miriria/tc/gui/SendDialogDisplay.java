/*
 * Posted with invokeLater when batches are sent, this shows the dialog in the glass pane over the
 * view's component.
 */
package com.miriria.tc.gui;

class SendDialogDisplay implements Runnable {
	final ITTCImageIODialog owner;

	SendDialogDisplay(ITTCImageIODialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void run() {
		this.owner.showDialogInGlassPaneOver(this.owner.view
				.getComponent());
	}
}
