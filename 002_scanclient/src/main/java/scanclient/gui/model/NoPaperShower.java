/*
 * Runnable that makes the no-paper dialog visible, for example when queued on the event thread.
 */
package scanclient.gui.model;

import scanclient.gui.NoPaperDialog;

final class NoPaperShower implements Runnable {
	final NoPaperDialog dialog;

	NoPaperShower(NoPaperDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		this.dialog.setVisible(true);
	}
}
