/*
 * Stand-in for the commercial JIDE Grids class of this name: header menu items that fit the clicked
 * column, or all columns, to their content.
 */
package com.jidesoft.grid;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class AutoResizePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public String getResourceString(String key) {
        return Resource.getString("com.jidesoft.grid.grid", key, null);
    }

    @Override
    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        final JTable table = header.getTable();
        if (table == null) {
            return;
        }
        if (clickingColumn >= 0) {
            JMenuItem item = new JMenuItem(Resource.text(getResourceString("TableHeaderPopupMenu.autoResizeColumn"), "Auto-resize this column"));
            item.addActionListener(e -> TableUtils.autoResizeColumn(table, clickingColumn));
            popup.add(item);
        }
        JMenuItem all = new JMenuItem(Resource.text(getResourceString("TableHeaderPopupMenu.autoResizeAllColumns"), "Auto-resize all columns"));
        all.addActionListener(e -> TableUtils.autoResizeAllColumns(table));
        popup.add(all);
    }
}
