/*
 * Stand-in for the commercial JIDE Combobox class of this name: an ExComboBox that drops down the
 * plain list of its items.
 */
package com.jidesoft.combobox;

import java.util.Vector;

import javax.swing.ComboBoxModel;

public class ListExComboBox extends ExComboBox {

    public ListExComboBox() {
        super();
    }

    public ListExComboBox(Object[] items) {
        super(items);
    }

    public ListExComboBox(Vector<?> items) {
        super(items);
    }

    public ListExComboBox(ComboBoxModel model) {
        super(model);
    }
}
