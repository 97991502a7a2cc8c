/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a combo box
 * that chooses a Font in a FontChooserPanel and shows its name and size.
 */
package com.jidesoft.combobox;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class FontExComboBox extends ExComboBox {

    public FontExComboBox() {
        super();
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object text = value instanceof Font ? ((Font) value).getFamily() + " " + ((Font) value).getSize() : (value == null ? " " : value);
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
    }

    public FontExComboBox(Font font) {
        this();
        setSelectedFont(font);
    }

    @Override
    protected boolean isValueComboBox() {
        return true;
    }

    @Override
    public PopupPanel createPopupComponent() {
        return new FontChooserPanel(getDialogOKAction(), getDialogCancelAction());
    }

    public Font getSelectedFont() {
        Object item = getSelectedItem();
        return item instanceof Font ? (Font) item : null;
    }

    public void setSelectedFont(Font font) {
        setSelectedItem(font);
    }
}
