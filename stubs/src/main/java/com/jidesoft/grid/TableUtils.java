/*
 * Stand-in for the commercial JIDE Grids class of this name: keeps a table's selection across a
 * model refresh, scrolls to it and fits columns to their content.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableUtils {

    /** The selected rows as rows of the innermost model. */
    public static int[] saveSelection(JTable table) {
        return TableModelWrapperUtils.getActualRowsAt(table.getModel(), table.getSelectedRows(), true);
    }

    /** Selects the view rows that show these rows of the innermost model. */
    public static void loadSelection(JTable table, int[] selection) {
        table.getSelectionModel().clearSelection();
        for (int actual : selection) {
            int row = TableModelWrapperUtils.getRowAt(table.getModel(), actual);
            if (row >= 0) {
                table.getSelectionModel().addSelectionInterval(row, row);
            }
        }
    }

    /** The selected row objects of a GroupTable. */
    public static Row[] saveSelection(GroupTable table) {
        int[] rows = table.getSelectedRows();
        Row[] result = new Row[rows.length];
        for (int i = 0; i < rows.length; i++) {
            result[i] = table.getRowAt(rows[i]);
        }
        return result;
    }

    public static void loadSelection(GroupTable table, Row[] selection) {
        table.getSelectionModel().clearSelection();
        for (Row r : selection) {
            int row = table.getRowIndex(r);
            if (row >= 0) {
                table.getSelectionModel().addSelectionInterval(row, row);
            }
        }
    }

    public static void ensureRowSelectionVisible(JTable table) {
        int row = table.getSelectedRow();
        if (row >= 0) {
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    /** Sets a view column's width to that of its widest cell or header. */
    public static void autoResizeColumn(JTable table, int column) {
        TableColumn tc = table.getColumnModel().getColumn(column);
        TableCellRenderer hr = tc.getHeaderRenderer() != null ? tc.getHeaderRenderer() : table.getTableHeader().getDefaultRenderer();
        int width = hr.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
        for (int row = 0; row < table.getRowCount(); row++) {
            Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            width = Math.max(width, c.getPreferredSize().width);
        }
        width += table.getIntercellSpacing().width + 4;
        tc.setPreferredWidth(width);
        tc.setWidth(width);
    }

    public static void autoResizeAllColumns(JTable table) {
        for (int c = 0; c < table.getColumnCount(); c++) {
            autoResizeColumn(table, c);
        }
    }
}
