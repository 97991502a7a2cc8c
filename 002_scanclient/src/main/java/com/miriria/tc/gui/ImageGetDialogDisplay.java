/*
 * Posted to the event thread by the dialog's run, this shows the dialog in the glass pane over the
 * view's component.
 */
package com.miriria.tc.gui;

class ImageGetDialogDisplay implements Runnable {
	final ITTCImageIODialog owner;

	ImageGetDialogDisplay(ITTCImageIODialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void run() {
		this.owner.showDialogInGlassPaneOver(this.owner.view
				.getComponent());
	}
}
