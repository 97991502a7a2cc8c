/*
 * Runnable that hides and then disposes a dialog, for example when queued on the event thread.
 */
package scanclient.gui.model;

import javax.swing.JDialog;

final class DialogCloser implements Runnable {
	final JDialog dialog;

	DialogCloser(JDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.setVisible(false);
		dialog.dispose();
	}
}
