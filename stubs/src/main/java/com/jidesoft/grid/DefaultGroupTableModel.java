/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: groups the
 * rows of an inner model by the values of its group columns. Each group shows as a DefaultGroupRow
 * followed by its rows (always expanded); values are grouped through the ObjectGrouperManager's
 * grouper for the column class, where one is registered.
 */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import com.jidesoft.grouper.ObjectGrouper;
import com.jidesoft.grouper.ObjectGrouperManager;

public class DefaultGroupTableModel extends DefaultTableModelWrapper {

    private List<Integer> _groupColumns;
    private List<Row> _rows;

    /** A data row of the inner model. */
    private static final class DataRow implements Row {
        private final TableModel model;
        private final int row;
        private final Row parent;

        DataRow(TableModel model, int row, Row parent) {
            this.model = model;
            this.row = row;
            this.parent = parent;
        }

        @Override
        public Object getValueAt(int columnIndex) {
            return model.getValueAt(row, columnIndex);
        }

        @Override
        public Row getParent() {
            return parent;
        }
    }

    public DefaultGroupTableModel(TableModel model) {
        super(model);
    }

    private List<Integer> groupColumns() {
        if (_groupColumns == null) {
            _groupColumns = new ArrayList<>();
        }
        return _groupColumns;
    }

    public boolean hasGroupColumns() {
        return _groupColumns != null && !_groupColumns.isEmpty();
    }

    public boolean isColumnGrouped(int column) {
        return groupColumns().contains(column);
    }

    /** Adds a column to group by; groupAndRefresh applies it. */
    public void addGroupColumn(int column) {
        if (!groupColumns().contains(column)) {
            groupColumns().add(column);
        }
    }

    public void removeGroupColumn(int column) {
        groupColumns().remove(Integer.valueOf(column));
    }

    public void removeAllGroupColumns() {
        groupColumns().clear();
    }

    public void groupAndRefresh() {
        refresh();
    }

    @Override
    public Row getRowAt(int row) {
        return (row < 0 || _rows == null || row >= _rows.size()) ? null : _rows.get(row);
    }

    @Override
    public Object getValueAt(int row, int column) {
        Row r = getRowAt(row);
        if (r instanceof DefaultGroupRow) {
            return r.getValueAt(column);
        }
        return super.getValueAt(row, column);
    }

    private Object groupValue(int row, int column) {
        Object value = _model.getValueAt(row, column);
        ObjectGrouper grouper = ObjectGrouperManager.getGrouper(_model.getColumnClass(column));
        return (grouper != null && value != null) ? grouper.getValue(value) : value;
    }

    @Override
    protected int[] computeIndexes() {
        _rows = new ArrayList<>();
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < _model.getRowCount(); i++) {
            all.add(i);
        }
        List<Integer> indexes = new ArrayList<>();
        group(all, 0, null, indexes);
        return hasGroupColumns() ? indexes.stream().mapToInt(Integer::intValue).toArray() : null;
    }

    private void group(List<Integer> rows, int depth, DefaultGroupRow parent, List<Integer> indexes) {
        if (depth >= (_groupColumns == null ? 0 : _groupColumns.size())) {
            for (int r : rows) {
                DataRow dataRow = new DataRow(_model, r, parent);
                if (parent != null) {
                    parent.getChildren().add(dataRow);
                }
                _rows.add(dataRow);
                indexes.add(r);
            }
            return;
        }
        int column = _groupColumns.get(depth);
        Map<Object, List<Integer>> groups = new LinkedHashMap<>();
        for (int r : rows) {
            groups.computeIfAbsent(groupValue(r, column), k -> new ArrayList<>()).add(r);
        }
        for (Map.Entry<Object, List<Integer>> e : groups.entrySet()) {
            DefaultGroupRow groupRow = new DefaultGroupRow(parent, column, e.getKey());
            if (parent != null) {
                parent.getChildren().add(groupRow);
            }
            _rows.add(groupRow);
            indexes.add(-1);
            group(e.getValue(), depth + 1, groupRow, indexes);
        }
    }
}
