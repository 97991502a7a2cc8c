/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a SortableTable
 * over a DefaultGroupTableModel chain that paints each group row as one line, the group's text
 * (from the ObjectConverterManager's converter for DefaultGroupRow) indented by its level.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import com.jidesoft.converter.ObjectConverterManager;

public class GroupTable extends SortableTable {

    private boolean _showLeafNodeTreeLines = true;

    public GroupTable() {
        super();
    }

    public GroupTable(TableModel model) {
        super(model);
    }

    @Override
    protected SortableTableModel createSortableTableModel(TableModel model) {
        return new SortableTreeTableModel(model);
    }

    /** The row object shown at a view row, or null. */
    public Row getRowAt(int row) {
        return getModel() instanceof DefaultTableModelWrapper ? ((DefaultTableModelWrapper) getModel()).getRowAt(row) : null;
    }

    public int getRowIndex(Row row) {
        return getModel() instanceof DefaultTableModelWrapper ? ((DefaultTableModelWrapper) getModel()).getRowIndex(row) : -1;
    }

    /** Selects the view row that shows the row object, alone. */
    public void setSelectedRow(Row row) {
        int index = getRowIndex(row);
        if (index >= 0) {
            getSelectionModel().setSelectionInterval(index, index);
            scrollRowToVisible(index);
        }
    }

    public boolean isShowLeafNodeTreeLines() {
        return _showLeafNodeTreeLines;
    }

    public void setShowLeafNodeTreeLines(boolean showLeafNodeTreeLines) {
        _showLeafNodeTreeLines = showLeafNodeTreeLines;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        Row r = getRowAt(row);
        if (r != null && c instanceof JLabel) {
            JLabel label = (JLabel) c;
            if (r instanceof DefaultGroupRow) {
                label.setIcon(null);
                label.setText(column == 0 ? ObjectConverterManager.toString(r, DefaultGroupRow.class) : "");
            }
            if (column == 0 && r.getLevel() > 0) {
                label.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(0, 12 * r.getLevel(), 0, 0), label.getBorder()));
            }
        }
        return c;
    }
}
