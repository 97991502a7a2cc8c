/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: edits a cell
 * with the ExComboBox that createExComboBox makes; choosing an item ends the edit.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.ListExComboBox;

public class ExComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

    private ExComboBox _comboBox;

    public ExComboBoxCellEditor() {
    }

    public ExComboBox createExComboBox() {
        return new ListExComboBox();
    }

    public ExComboBox getComboBox() {
        if (_comboBox == null) {
            _comboBox = createExComboBox();
            _comboBox.addActionListener(e -> {
                if ("comboBoxChanged".equals(e.getActionCommand()) && !_comboBox.isPopupVisible()) {
                    stopCellEditing();
                }
            });
        }
        return _comboBox;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        getComboBox().setSelectedItem(value);
        return getComboBox();
    }

    @Override
    public Object getCellEditorValue() {
        ExComboBox combo = getComboBox();
        if (combo.isEditable() && combo.getEditor() != null) {
            return combo.getEditor().getItem();
        }
        return combo.getSelectedItem();
    }
}
