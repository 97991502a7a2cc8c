package com.miriria.tc.gui;

class ITTCImageIODialog$2 implements Runnable {
	final ITTCImageIODialog owner;

	ITTCImageIODialog$2(ITTCImageIODialog dialog) {
		this.owner = dialog;
	}

	@Override
	public void run() {
		this.owner.showDialogInGlassPaneOver(this.owner.view
				.getComponent());
	}
}
