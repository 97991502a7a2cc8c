package com.miriria.tc.gui;

class ITTCImageIODialog$4 implements Runnable {
	final ITTCImageIODialog owner;

	ITTCImageIODialog$4(ITTCImageIODialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void run() {
		this.owner.showDialogInGlassPaneOver(this.owner.view
				.getComponent());
	}
}
