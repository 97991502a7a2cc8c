/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: the row that
 * heads a group of DefaultGroupTableModel and holds the rows of that group.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

public class DefaultGroupRow implements Row {

    private final Row parent;
    private final int column;
    private final Object value;
    private final List<Row> children = new ArrayList<>();

    public DefaultGroupRow(Row parent, int column, Object value) {
        this.parent = parent;
        this.column = column;
        this.value = value;
    }

    /** The grouped value that all rows of this group share. */
    public Object getValue() {
        return value;
    }

    /** The model column this group was made from. */
    public int getGroupColumn() {
        return column;
    }

    public List<Row> getChildren() {
        return children;
    }

    /** Number of data rows beneath this group, at any depth. */
    public int getLeafCount() {
        int n = 0;
        for (Row r : children) {
            n += (r instanceof DefaultGroupRow) ? ((DefaultGroupRow) r).getLeafCount() : 1;
        }
        return n;
    }

    @Override
    public Object getValueAt(int columnIndex) {
        return columnIndex == 0 ? this : null;
    }

    @Override
    public Row getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
