/*
 * Routes status text from a fields recognition run into a wait dialog: each setStatus call
 * replaces the dialog's message with the given text.
 */
package scanclient.gui;

import scanclient.util.StatusMonitor;

import daltetec.gui.WaitDialog;

class WaitDialogStatusMonitor implements StatusMonitor {
	final FieldsRecognitionRun recognitionRun;
	final  WaitDialog dialog;

	WaitDialogStatusMonitor(FieldsRecognitionRun recognitionRun, WaitDialog waitDialog) {
		this.recognitionRun = recognitionRun;
		this.dialog = waitDialog;
	}

	public void setStatus(String argString) {
		this.dialog.setMessage(argString);
	}
}
