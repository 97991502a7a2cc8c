/*
 * Calls the panel's reviewChanged with the model field unwrapped from the TCFieldRT that fired the
 * property change; an event from any other source fails the cast.
 */
package scanclient.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.script.run.TCFieldRT;

class FieldReviewListener implements PropertyChangeListener {
	final IndexFieldsPanel panel;

	FieldReviewListener(IndexFieldsPanel indexFieldsPanel) {
		this.panel = indexFieldsPanel;
	}

	public void propertyChange(PropertyChangeEvent argPropertyChangeEvent) {
		this.panel.reviewChanged(((TCFieldRT) argPropertyChangeEvent.getSource()).getWrappedObject());
	}
}
