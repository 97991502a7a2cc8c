/*
 * Stand-in for the commercial JIDE Grids class of this name: header menu items that group the table
 * by the clicked column or ungroup it, through the DefaultGroupTableModel in its model chain, while
 * the header is a GroupTableHeader with its group header enabled.
 */
package com.jidesoft.grid;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class GroupTablePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public String getResourceString(String key) {
        return Resource.getString("com.jidesoft.grid.grid", key, null);
    }

    @Override
    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        final JTable table = header.getTable();
        if (table == null || !(header instanceof GroupTableHeader) || !((GroupTableHeader) header).isGroupHeaderEnabled()) {
            return;
        }
        final DefaultGroupTableModel model =
                (DefaultGroupTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), DefaultGroupTableModel.class);
        if (model == null) {
            return;
        }
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        if (clickingColumn >= 0) {
            final int column = table.convertColumnIndexToModel(clickingColumn);
            JMenuItem item;
            if (model.isColumnGrouped(column)) {
                item = new JMenuItem(Resource.text(getResourceString("GroupTablePopupMenu.ungroup"), "Ungroup this column"));
                item.addActionListener(e -> {
                    model.removeGroupColumn(column);
                    model.groupAndRefresh();
                });
            }
            else {
                item = new JMenuItem(Resource.text(getResourceString("GroupTablePopupMenu.group"), "Group this column"));
                item.addActionListener(e -> {
                    model.addGroupColumn(column);
                    model.groupAndRefresh();
                });
            }
            popup.add(item);
        }
        if (model.hasGroupColumns()) {
            JMenuItem all = new JMenuItem(Resource.text(getResourceString("GroupTablePopupMenu.ungroupAll"), "Ungroup all"));
            all.addActionListener(e -> {
                model.removeAllGroupColumns();
                model.groupAndRefresh();
            });
            popup.add(all);
        }
    }
}
