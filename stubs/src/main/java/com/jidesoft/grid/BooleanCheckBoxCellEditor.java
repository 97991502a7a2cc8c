/*
 * Stand-in for the commercial JIDE Grids class of this name: edits a Boolean cell with a centred
 * check box.
 */
package com.jidesoft.grid;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanCheckBoxCellEditor extends DefaultCellEditor {

    public BooleanCheckBoxCellEditor() {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
