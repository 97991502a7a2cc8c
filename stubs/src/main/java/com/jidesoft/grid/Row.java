/*
 * Stand-in for the commercial JIDE Grids interface of this name, written on plain Swing: one row of
 * a row-based table model (a group row or a data row of DefaultGroupTableModel).
 */
package com.jidesoft.grid;

public interface Row {

    /** The value this row shows in the given column. */
    Object getValueAt(int columnIndex);

    /** The group row this row lies under, or null at the top level. */
    Row getParent();

    /** Depth of this row: 0 at the top level. */
    default int getLevel() {
        return getParent() == null ? 0 : getParent().getLevel() + 1;
    }
}
