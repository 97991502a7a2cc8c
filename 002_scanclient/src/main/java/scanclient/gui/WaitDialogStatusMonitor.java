package scanclient.gui;

import scanclient.util.StatusMonitor;

import daltetec.gui.WaitDialog;

class WaitDialogStatusMonitor implements StatusMonitor {
	final FieldsRecognitionRun this$0;
	final  WaitDialog val$dialog;

	WaitDialogStatusMonitor(FieldsRecognitionRun indexFieldsPanel$3, WaitDialog waitDialog) {
		this.this$0 = indexFieldsPanel$3;
		this.val$dialog = waitDialog;
	}

	public void setStatus(String argString) {
		this.val$dialog.setMessage(argString);
	}
}
