/*
 * Stand-in for the commercial JIDE Grids class of this name: a SortableTableModel over a row tree
 * (groups of DefaultGroupTableModel), sorting each group's rows among themselves.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class SortableTreeTableModel extends SortableTableModel {

    public SortableTreeTableModel(TableModel model) {
        super(model);
    }
}
