/*
 * Exposes one index field's Swing widgets and current values through IIndexingComponentInfo. Each
 * getter looks the field up in the panel reached through the indexing context: the label,
 * component, text field and panel maps, or the field's runtime wrapper from getFieldRT. Nothing is
 * cached, so every call reflects the panel's state at that moment.
 */
package scanclient.gui;

import com.miriria.tc.model.object.IIndexingComponentInfo;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import scanclient.model.index.Field;

class FieldComponentInfo implements IIndexingComponentInfo {
	final PanelIndexingContext context;
	final  Field f;

	FieldComponentInfo(PanelIndexingContext context, Field field) {
		this.context = context;
		this.f = field;
	}

	public JLabel getLabel() {
		return this.context.panel.flMap.get(this.f);
	}

	public JComponent getComponent() {
		return this.context.panel.fjMap.get(this.f);
	}

	public JTextField getTextField() {
		return this.context.panel.fcMap.get(this.f);
	}

	public JPanel getPanel() {
		return this.context.panel.fpMap.get(this.f);
	}

	public String getValue() {
		return this.context.panel.getFieldRT(this.f).getValue();
	}

	public String getText() {
		return this.context.panel.getFieldRT(this.f).getText();
	}
}
