/*
 * Stand-in for the commercial JIDE Grids class of this name: a FilterableTableModel over a row tree
 * (groups of DefaultGroupTableModel); the auto-filter header sets its column filters.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class FilterableTreeTableModel extends FilterableTableModel {

    public FilterableTreeTableModel(TableModel model) {
        super(model);
    }
}
