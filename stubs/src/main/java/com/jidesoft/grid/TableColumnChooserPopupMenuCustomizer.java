/*
 * Stand-in for the commercial JIDE Grids class of this name: header menu items that hide the
 * clicked column or open a TableColumnChooserDialog.
 */
package com.jidesoft.grid;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class TableColumnChooserPopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public String getResourceString(String key) {
        return Resource.getString("com.jidesoft.grid.grid", key, null);
    }

    protected TableColumnChooserDialog createTableColumnChooserDialog(Window owner, String title, JTable table) {
        return owner instanceof Dialog ? new TableColumnChooserDialog((Dialog) owner, title, table)
                : new TableColumnChooserDialog((Frame) owner, title, table);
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
        if (clickingColumn >= 0 && table.getColumnCount() > 1) {
            final int column = table.convertColumnIndexToModel(clickingColumn);
            JMenuItem hide = new JMenuItem(Resource.text(getResourceString("TableColumnChooser.hideColumn"), "Hide this column"));
            hide.addActionListener(e -> TableColumnChooserDialog.hideColumn(table, column));
            popup.add(hide);
        }
        JMenuItem more = new JMenuItem(Resource.text(getResourceString("TableColumnChooser.moreColumns"), "More columns..."));
        more.addActionListener(e -> {
            String title = Resource.text(getResourceString("TableColumnChooser.dialogTitle"), "Columns");
            TableColumnChooserDialog dialog = createTableColumnChooserDialog(SwingUtilities.getWindowAncestor(table), title, table);
            dialog.setLocationRelativeTo(table);
            dialog.setVisible(true);
        });
        popup.add(more);
    }
}
