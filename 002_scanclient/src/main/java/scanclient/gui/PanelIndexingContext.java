/*
 * Exposes the fields panel and the node being indexed through IIndexingContext, passing navigation
 * and redisplay requests on to the panel.
 */
package scanclient.gui;

import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IIndexingComponentInfo;
import com.miriria.tc.model.object.IIndexingContext;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import scanclient.model.WNode;
import scanclient.script.run.TCFieldRT;

class PanelIndexingContext implements IIndexingContext {
	final IndexFieldsPanel panel;
	final  WNode wnode;

	PanelIndexingContext(IndexFieldsPanel fieldsPanel, WNode wNode) {
		this.panel = fieldsPanel;
		this.wnode = wNode;
	}

	public JComponent getFieldsPane() {
		return this.panel;
	}

	public void next() {
		// Queued rather than run at once, so the completion check runs after the current event
		// finishes.
		SwingUtilities.invokeLater(new IndexingCompletionCheck(this));
	}

	public IIndexingComponentInfo getComponentInfo(IField argIField) {
		// Expects the field to be a TCFieldRT; the info is built from the object it wraps.
		return new FieldComponentInfo(this, ((TCFieldRT) argIField).getWrappedObject());
	}

	public void updateCurrentFieldValues() {
		this.panel.displayCurrentFieldValues();
		this.panel.setFieldsVisibility();
	}

	public WNode getIndexNode()
	{
		return wnode;
	}
}
