package scanclient.gui;

import scanclient.util.StatusMonitor;

import daltetec.gui.WaitDialog;

class IndexFieldsPanel$3$1 implements StatusMonitor {
	final IndexFieldsPanel$3 this$0;
	final  WaitDialog val$dialog;

	IndexFieldsPanel$3$1(IndexFieldsPanel$3 indexFieldsPanel$3, WaitDialog waitDialog) {
		this.this$0 = indexFieldsPanel$3;
		this.val$dialog = waitDialog;
	}

	public void setStatus(String argString) {
		this.val$dialog.setMessage(argString);
	}
}
