/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a table model
 * that shows the rows of an inner model through an index map (sorting, filtering and grouping
 * models build on it). A visual row maps to the inner row getActualRowAt returns, or -1 for a row
 * the inner model does not hold.
 */
package com.jidesoft.grid;

import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DefaultTableModelWrapper extends AbstractTableModel implements TableModelListener {

    protected TableModel _model;
    /** visual row to inner row; null means one to one */
    protected int[] _indexes;

    public DefaultTableModelWrapper(TableModel model) {
        _model = model;
        _model.addTableModelListener(this);
        _indexes = computeIndexes();
    }

    /** The index map for the inner model's current rows; null keeps them one to one. */
    protected int[] computeIndexes() {
        return null;
    }

    /** Rebuilds the index map and tells the listeners that the rows changed. */
    public void refresh() {
        _indexes = computeIndexes();
        fireTableDataChanged();
    }

    public TableModel getActualModel() {
        return _model;
    }

    public int getActualRowAt(int row) {
        if (row < 0 || row >= getRowCount()) {
            return -1;
        }
        return _indexes == null ? row : _indexes[row];
    }

    public int getVisualRowAt(int actualRow) {
        if (actualRow < 0) {
            return -1;
        }
        if (_indexes == null) {
            return actualRow < _model.getRowCount() ? actualRow : -1;
        }
        for (int i = 0; i < _indexes.length; i++) {
            if (_indexes[i] == actualRow) {
                return i;
            }
        }
        return -1;
    }

    /** The row object at a visual row, where the inner models are row based; else null. */
    public Row getRowAt(int row) {
        int actual = getActualRowAt(row);
        if (actual < 0 || !(_model instanceof DefaultTableModelWrapper)) {
            return null;
        }
        return ((DefaultTableModelWrapper) _model).getRowAt(actual);
    }

    public int getRowIndex(Row row) {
        for (int i = 0; i < getRowCount(); i++) {
            if (getRowAt(i) == row) {
                return i;
            }
        }
        return -1;
    }

    /** Depth of a visual row in the row tree (0 where the inner models have no groups). */
    protected int getLevelAt(int row) {
        Row r = getRowAt(row);
        return r == null ? 0 : r.getLevel();
    }

    /** The same for an inner row. */
    protected int getInnerLevelAt(int innerRow) {
        if (_model instanceof DefaultTableModelWrapper) {
            Row r = ((DefaultTableModelWrapper) _model).getRowAt(innerRow);
            return r == null ? 0 : r.getLevel();
        }
        return 0;
    }

    /**
     * The value a row is sorted on: the cell, or for a group row its group value in the group's own
     * column (null, so groups keep their order, in the others).
     */
    protected Object getInnerCompareValue(int innerRow, int column) {
        if (_model instanceof DefaultTableModelWrapper) {
            Row r = ((DefaultTableModelWrapper) _model).getRowAt(innerRow);
            if (r instanceof DefaultGroupRow) {
                DefaultGroupRow group = (DefaultGroupRow) r;
                return group.getGroupColumn() == column ? group.getValue() : null;
            }
        }
        return _model.getValueAt(innerRow, column);
    }

    @Override
    public int getRowCount() {
        return _indexes == null ? _model.getRowCount() : _indexes.length;
    }

    @Override
    public int getColumnCount() {
        return _model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        int actual = getActualRowAt(row);
        return actual < 0 ? null : _model.getValueAt(actual, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int actual = getActualRowAt(row);
        return actual >= 0 && _model.isCellEditable(actual, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        int actual = getActualRowAt(row);
        if (actual >= 0) {
            _model.setValueAt(value, actual, column);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            _indexes = computeIndexes();
            fireTableStructureChanged();
            return;
        }
        int[] old = _indexes;
        int oldCount = getRowCount();
        _indexes = computeIndexes();
        if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE
                && oldCount == getRowCount() && Arrays.equals(old, _indexes)) {
            // the same rows in the same places: only the changed cells are repainted
            int[] visual = new int[_model.getRowCount()];
            Arrays.fill(visual, -1);
            for (int v = 0; v < getRowCount(); v++) {
                int actual = getActualRowAt(v);
                if (actual >= 0 && actual < visual.length) {
                    visual[actual] = v;
                }
            }
            for (int r = Math.max(0, e.getFirstRow()); r <= e.getLastRow() && r < visual.length; r++) {
                if (visual[r] >= 0) {
                    fireTableChanged(new TableModelEvent(this, visual[r], visual[r], e.getColumn()));
                }
            }
            return;
        }
        fireTableDataChanged();
    }
}
