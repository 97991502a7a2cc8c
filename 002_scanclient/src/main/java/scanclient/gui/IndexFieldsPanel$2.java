package scanclient.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.script.run.TCFieldRT;

class IndexFieldsPanel$2 implements PropertyChangeListener {
	final IndexFieldsPanel this$0;

	IndexFieldsPanel$2(IndexFieldsPanel indexFieldsPanel) {
		this.this$0 = indexFieldsPanel;
	}

	public void propertyChange(PropertyChangeEvent argPropertyChangeEvent) {
		this.this$0.reviewChanged(((TCFieldRT) argPropertyChangeEvent.getSource()).getWrappedObject());
	}
}
