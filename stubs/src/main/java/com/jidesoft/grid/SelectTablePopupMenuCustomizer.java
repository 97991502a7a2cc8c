/*
 * Stand-in for the commercial JIDE Grids class of this name: header menu items that select the
 * clicked column's cells, or all cells.
 */
package com.jidesoft.grid;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class SelectTablePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public String getResourceString(String key) {
        return Resource.getString("com.jidesoft.grid.grid", key, null);
    }

    @Override
    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        final JTable table = header.getTable();
        if (table == null) {
            return;
        }
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        if (clickingColumn >= 0 && table.getColumnSelectionAllowed()) {
            JMenuItem column = new JMenuItem(Resource.text(getResourceString("TableHeaderPopupMenu.selectColumn"), "Select this column"));
            column.addActionListener(e -> {
                table.setColumnSelectionInterval(clickingColumn, clickingColumn);
                if (table.getRowCount() > 0) {
                    table.setRowSelectionInterval(0, table.getRowCount() - 1);
                }
            });
            popup.add(column);
        }
        JMenuItem all = new JMenuItem(Resource.text(getResourceString("TableHeaderPopupMenu.selectAll"), "Select all"));
        all.addActionListener(e -> table.selectAll());
        popup.add(all);
    }
}
