/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a JTable that
 * paints the CellStyles of a StyleModel found in its model chain, takes column identifiers from a
 * ColumnIdentifierTableModel and renderers/editors from CellRendererManager/CellEditorManager.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class JideTable extends JTable {

    private boolean _nestedTableHeader;

    public JideTable() {
        super();
    }

    public JideTable(TableModel model) {
        super(model);
    }

    public JideTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    @Override
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        TableModel actual = TableModelWrapperUtils.getActualTableModel(getModel(), ColumnIdentifierTableModel.class);
        if (actual != null) {
            for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
                TableColumn column = getColumnModel().getColumn(i);
                column.setIdentifier(((ColumnIdentifierTableModel) actual).getColumnIdentifier(column.getModelIndex()));
            }
        }
    }

    @Override
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
        TableCellRenderer renderer = CellRendererManager.getRenderer(columnClass);
        return renderer != null ? renderer : super.getDefaultRenderer(columnClass);
    }

    @Override
    public TableCellEditor getDefaultEditor(Class<?> columnClass) {
        TableCellEditor editor = CellEditorManager.getEditor(columnClass);
        return editor != null ? editor : super.getDefaultEditor(columnClass);
    }

    /** The CellStyle the first StyleModel in the model chain gives a view cell, or null. */
    public CellStyle getCellStyleAt(int row, int column) {
        TableModel model = getModel();
        int r = convertRowIndexToModel(row);
        while (r >= 0) {
            if (model instanceof StyleModel) {
                StyleModel sm = (StyleModel) model;
                return sm.isCellStyleOn() ? sm.getCellStyleAt(r, convertColumnIndexToModel(column)) : null;
            }
            if (!(model instanceof DefaultTableModelWrapper)) {
                break;
            }
            r = ((DefaultTableModelWrapper) model).getActualRowAt(r);
            model = ((DefaultTableModelWrapper) model).getActualModel();
        }
        return null;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        CellStyle style = getCellStyleAt(row, column);
        if (style != null) {
            boolean selected = isCellSelected(row, column);
            if (style.getBackground() != null && !selected) {
                c.setBackground(style.getBackground());
            }
            if (style.getForeground() != null && !selected) {
                c.setForeground(style.getForeground());
            }
            if (style.getFontStyle() >= 0) {
                c.setFont(getFont().deriveFont(style.getFontStyle()));
            }
            if (style.getBorder() != null && c instanceof JComponent) {
                ((JComponent) c).setBorder(style.getBorder());
            }
        }
        else if (c.getFont() != null && c.getFont().getStyle() != Font.PLAIN && getFont().getStyle() == Font.PLAIN) {
            c.setFont(getFont());
        }
        return c;
    }

    public boolean isNestedTableHeader() {
        return _nestedTableHeader;
    }

    /** Whether the header may group columns under shared headings (this stand-in shows one row). */
    public void setNestedTableHeader(boolean nestedTableHeader) {
        _nestedTableHeader = nestedTableHeader;
    }

    public void scrollRowToVisible(int row) {
        if (row >= 0 && row < getRowCount()) {
            Rectangle rect = getCellRect(row, 0, true);
            rect.x = getVisibleRect().x;
            scrollRectToVisible(rect);
        }
    }
}
