/*
 * Bundles the Swing label, component, text field and panel used to edit one index value, together
 * with its value and text.
 */
package com.miriria.tc.model.object;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public interface IIndexingComponentInfo {

	JLabel getLabel();
	JComponent getComponent();
	JTextField getTextField();
	JPanel getPanel();
	String getValue();
	String getText();

}
