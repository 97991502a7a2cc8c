/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a combo box
 * whose value is the array of items checked in a CheckBoxListChooserPanel, shown joined by ", ".
 */
package com.jidesoft.combobox;

import java.awt.Component;
import java.util.Arrays;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.jidesoft.converter.ConverterContext;

public class CheckBoxListComboBox extends ExComboBox {

    private final ComboBoxModel _itemsModel;
    private Object[] _selectedObjects = new Object[0];

    public CheckBoxListComboBox() {
        this(new DefaultComboBoxModel());
    }

    public CheckBoxListComboBox(Object[] items) {
        this(new DefaultComboBoxModel(items));
    }

    public CheckBoxListComboBox(Vector<?> items) {
        this(new DefaultComboBoxModel(items));
    }

    public CheckBoxListComboBox(ComboBoxModel itemsModel) {
        super();
        _itemsModel = itemsModel;
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String text = value instanceof Object[]
                        ? Arrays.stream((Object[]) value).map(String::valueOf).collect(Collectors.joining(", ")) : " ";
                return super.getListCellRendererComponent(list, text.isEmpty() ? " " : text, index, isSelected, cellHasFocus);
            }
        });
    }

    /** The model of the items to check. */
    public ComboBoxModel getItemsModel() {
        return _itemsModel;
    }

    @Override
    protected boolean isValueComboBox() {
        return true;
    }

    @Override
    public PopupPanel createPopupComponent() {
        return createListChooserPanel(_itemsModel, Object.class, null);
    }

    protected MultiSelectListChooserPanel createListChooserPanel(ComboBoxModel model, Class<?> elementType, ConverterContext context) {
        return new CheckBoxListChooserPanel(model, elementType, context, getDialogOKAction(), getDialogCancelAction());
    }

    protected void setupList(JList list) {
    }

    @Override
    public void setSelectedItem(Object item) {
        _selectedObjects = item instanceof Object[] ? (Object[]) item : new Object[0];
        super.setSelectedItem(item);
    }

    /** Keeps the popup open while items are checked: OK or a click elsewhere closes it. */
    @Override
    public void propertyChange(java.beans.PropertyChangeEvent evt) {
        if (PopupPanel.SELECTED_OBJECT_PROPERTY.equals(evt.getPropertyName())) {
            setSelectedItem(evt.getNewValue());
        }
    }

    public Object[] getSelectedObjects() {
        return _selectedObjects;
    }

    public void setSelectedObjects(Object[] objects) {
        setSelectedItem(objects);
    }

    /** Checks the items at the given indices of the items model. */
    public void setSelectedIndices(int[] indices) {
        Object[] objects = new Object[indices.length];
        for (int i = 0; i < indices.length; i++) {
            objects[i] = _itemsModel.getElementAt(indices[i]);
        }
        setSelectedObjects(objects);
    }
}
