package scanclient.gui;

import com.miriria.tc.model.object.IIndexingComponentInfo;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import scanclient.model.index.Field;

class FieldComponentInfo implements IIndexingComponentInfo {
	final PanelIndexingContext this$2;
	final  Field val$f;

	FieldComponentInfo(PanelIndexingContext indexFieldsPanel$1x2, Field field) {
		this.this$2 = indexFieldsPanel$1x2;
		this.val$f = field;
	}

	public JLabel getLabel() {
		return this.this$2.this$1.flMap.get(this.val$f);
	}

	public JComponent getComponent() {
		return this.this$2.this$1.fjMap.get(this.val$f);
	}

	public JTextField getTextField() {
		return this.this$2.this$1.fcMap.get(this.val$f);
	}

	public JPanel getPanel() {
		return this.this$2.this$1.fpMap.get(this.val$f);
	}

	public String getValue() {
		return this.this$2.this$1.getFieldRT(this.val$f).getValue();
	}

	public String getText() {
		return this.this$2.this$1.getFieldRT(this.val$f).getText();
	}
}
