package scanclient.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.script.run.TCFieldRT;

class FieldReviewListener implements PropertyChangeListener {
	final IndexFieldsPanel this$0;

	FieldReviewListener(IndexFieldsPanel indexFieldsPanel) {
		this.this$0 = indexFieldsPanel;
	}

	public void propertyChange(PropertyChangeEvent argPropertyChangeEvent) {
		this.this$0.reviewChanged(((TCFieldRT) argPropertyChangeEvent.getSource()).getWrappedObject());
	}
}
