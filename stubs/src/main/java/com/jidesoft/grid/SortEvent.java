/*
 * Stand-in for the commercial JIDE Grids class of this name: the event a SortableTableModel sends
 * to its SortListeners.
 */
package com.jidesoft.grid;

import java.util.EventObject;

public class SortEvent extends EventObject {

    private final int column;
    private final boolean ascending;

    public SortEvent(Object source, int column, boolean ascending) {
        super(source);
        this.column = column;
        this.ascending = ascending;
    }

    /** The column whose sort order changes, or -1 when all sorting is removed. */
    public int getColumn() {
        return column;
    }

    public boolean isAscending() {
        return ascending;
    }
}
