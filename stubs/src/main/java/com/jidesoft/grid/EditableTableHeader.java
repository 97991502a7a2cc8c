/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a sortable
 * header whose column names are edited in place on a double click; the new name becomes the
 * column's header value when the edit stops.
 */
package com.jidesoft.grid;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EditableTableHeader extends SortableTableHeader {

    private final DefaultCellEditor _defaultEditor = new DefaultCellEditor(new JTextField()) {
        @Override
        public boolean stopCellEditing() {
            // the new name is in place before the listeners hear of it
            if (_editingColumn != null) {
                _editingColumn.setHeaderValue(getCellEditorValue());
            }
            return super.stopCellEditing();
        }
    };
    private TableColumn _editingColumn;

    public EditableTableHeader(TableColumnModel model) {
        super(model);
        setLayout(null);
        _defaultEditor.setClickCountToStart(1);
        _defaultEditor.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {
                removeEditor();
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
                removeEditor();
            }
        });
    }

    public TableCellEditor getDefaultEditor() {
        return _defaultEditor;
    }

    @Override
    protected boolean handleClick(MouseEvent e, int column) {
        if (e.getClickCount() != 2) {
            return false;
        }
        editCellAt(column);
        return true;
    }

    /** Opens the editor over a view column's header. */
    public void editCellAt(int column) {
        if (_editingColumn != null) {
            _defaultEditor.stopCellEditing();
        }
        _editingColumn = getColumnModel().getColumn(column);
        JTextField field = (JTextField) _defaultEditor.getComponent();
        field.setText(String.valueOf(_editingColumn.getHeaderValue()));
        Rectangle rect = getHeaderRect(column);
        field.setBounds(rect);
        add(field);
        field.requestFocusInWindow();
        field.selectAll();
        revalidate();
        repaint();
    }

    private void removeEditor() {
        _editingColumn = null;
        remove(_defaultEditor.getComponent());
        repaint();
    }
}
