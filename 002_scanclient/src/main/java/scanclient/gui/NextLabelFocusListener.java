package scanclient.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import daltetec.gui.utils.ComponentUtils;

class NextLabelFocusListener implements FocusListener {
	final IndexFieldsPanel this$0;

	NextLabelFocusListener(IndexFieldsPanel indexFieldsPanel) {
		this.this$0 = indexFieldsPanel;
	}

	public void focusGained(FocusEvent argFocusEvent) {
		this.this$0.lblNext.setBorder(this.this$0.focusedBorder);
		ComponentUtils.makeComponentVisible(this.this$0.lblNext);
	}

	public void focusLost(FocusEvent argFocusEvent) {
		this.this$0.lblNext.setBorder(this.this$0.unfocusedBorder);
	}
}
