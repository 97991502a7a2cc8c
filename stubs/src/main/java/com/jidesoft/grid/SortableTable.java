/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a JideTable
 * that shows its model through a SortableTableModel and sorts on a click on the column header.
 */
package com.jidesoft.grid;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class SortableTable extends JideTable {

    private boolean _showSortOrderNumber = true;

    public SortableTable() {
        super();
    }

    public SortableTable(TableModel model) {
        super(model);
    }

    /** A model that doesn't sort is wrapped in one that does. */
    @Override
    public void setModel(TableModel model) {
        super.setModel(model instanceof SortableTableModel ? model : createSortableTableModel(model));
    }

    protected SortableTableModel createSortableTableModel(TableModel model) {
        return new SortableTableModel(model);
    }

    public SortableTableModel getSortableTableModel() {
        return getModel() instanceof SortableTableModel ? (SortableTableModel) getModel() : null;
    }

    /** Sorts on a view column, first ascending, then descending, then not at all. */
    public void toggleSortOrder(int column, boolean extend) {
        SortableTableModel model = getSortableTableModel();
        if (model != null && column >= 0) {
            model.toggleSortOrder(convertColumnIndexToModel(column), extend);
        }
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new SortableTableHeader(columnModel);
    }

    public boolean isShowSortOrderNumber() {
        return _showSortOrderNumber;
    }

    public void setShowSortOrderNumber(boolean showSortOrderNumber) {
        _showSortOrderNumber = showSortOrderNumber;
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
    }
}
