package scanclient.gui;

import com.miriria.tc.model.object.IField;
import com.miriria.tc.model.object.IIndexingComponentInfo;
import com.miriria.tc.model.object.IIndexingContext;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import scanclient.model.WNode;
import scanclient.script.run.TCFieldRT;

class PanelIndexingContext implements IIndexingContext {
	final IndexFieldsPanel this$1;
	final  WNode wnode;

	PanelIndexingContext(IndexFieldsPanel fieldsPanel, WNode wNode) {
		this.this$1 = fieldsPanel;
		this.wnode = wNode;
	}

	public JComponent getFieldsPane() {
		return this.this$1;
	}

	public void next() {
		SwingUtilities.invokeLater(new IndexingCompletionCheck(this));
	}

	public IIndexingComponentInfo getComponentInfo(IField argIField) {
		return new FieldComponentInfo(this, ((TCFieldRT) argIField).getWrappedObject());
	}

	public void updateCurrentFieldValues() {
		this.this$1.displayCurrentFieldValues();
		this.this$1.setFieldsVisibility();
	}

	public WNode getIndexNode()
	{
		return wnode;
	}
}
