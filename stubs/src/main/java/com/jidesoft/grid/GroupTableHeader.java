/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: the header of
 * a GroupTable; while its group header is enabled, the header's menu
 * (GroupTablePopupMenuCustomizer) groups and ungroups the table by a column.
 */
package com.jidesoft.grid;


import javax.swing.JTable;

public class GroupTableHeader extends SortableTableHeader {

    private boolean _groupHeaderEnabled;

    public GroupTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
    }

    public boolean isGroupHeaderEnabled() {
        return _groupHeaderEnabled;
    }

    public void setGroupHeaderEnabled(boolean groupHeaderEnabled) {
        _groupHeaderEnabled = groupHeaderEnabled;
    }

    public String getResourceString(String key) {
        return Resource.getString("com.jidesoft.grid.grid", key, null);
    }
}
