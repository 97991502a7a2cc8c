/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: shows only the
 * inner rows that pass its filters, a text that some cell must contain and a value per column that
 * the cell must equal. A group row stays while a row beneath it passes.
 */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

public class FilterableTableModel extends DefaultTableModelWrapper {

    private String _filterText;
    private boolean _wildcardEnabled;
    private Pattern _wildcardPattern;
    private Map<Integer, Object> _columnValues;

    public FilterableTableModel(TableModel model) {
        super(model);
    }

    /** Keeps the rows some cell of which contains the text (case ignored); null or empty keeps all. */
    public void setFilterText(String text) {
        _filterText = (text == null || text.isEmpty()) ? null : text.toLowerCase(Locale.ROOT);
        _wildcardPattern = _filterText == null || !_wildcardEnabled ? null : wildcardPattern(_filterText);
        refresh();
    }

    /** Whether, in the filter text, * stands for any characters and ? for any one. */
    public void setWildcardEnabled(boolean wildcardEnabled) {
        _wildcardEnabled = wildcardEnabled;
        setFilterText(_filterText);
    }

    private static Pattern wildcardPattern(String text) {
        StringBuilder regex = new StringBuilder();
        for (String part : text.split("(?=[*?])|(?<=[*?])")) {
            regex.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /** Keeps the rows whose cell in the column equals the value. */
    public void setColumnValueFilter(int column, Object value) {
        columnValues().put(column, value);
        refresh();
    }

    public void removeColumnValueFilter(int column) {
        columnValues().remove(column);
        refresh();
    }

    public boolean hasColumnValueFilter(int column) {
        return columnValues().containsKey(column);
    }

    public Object getColumnValueFilter(int column) {
        return columnValues().get(column);
    }

    public void clearFilters() {
        _filterText = null;
        columnValues().clear();
        refresh();
    }

    private Map<Integer, Object> columnValues() {
        if (_columnValues == null) {
            _columnValues = new HashMap<>();
        }
        return _columnValues;
    }

    private boolean isGroupRow(int innerRow) {
        return _model instanceof DefaultTableModelWrapper
                && ((DefaultTableModelWrapper) _model).getRowAt(innerRow) instanceof DefaultGroupRow;
    }

    /** Whether a data row passes the filters. */
    protected boolean isRowKept(int innerRow) {
        for (Map.Entry<Integer, Object> e : columnValues().entrySet()) {
            if (!Objects.equals(_model.getValueAt(innerRow, e.getKey()), e.getValue())) {
                return false;
            }
        }
        if (_filterText == null) {
            return true;
        }
        for (int c = 0; c < _model.getColumnCount(); c++) {
            Object v = _model.getValueAt(innerRow, c);
            String s = v == null ? null : v.toString().toLowerCase(Locale.ROOT);
            if (s != null && (_wildcardPattern != null ? _wildcardPattern.matcher(s).find() : s.contains(_filterText))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int[] computeIndexes() {
        if (_filterText == null && (_columnValues == null || _columnValues.isEmpty())) {
            return null;
        }
        int count = _model.getRowCount();
        boolean[] keep = new boolean[count];
        int maxLevel = 0;
        int[] levels = new int[count];
        for (int i = 0; i < count; i++) {
            levels[i] = getInnerLevelAt(i);
            maxLevel = Math.max(maxLevel, levels[i]);
        }
        // walking back, below[l] tells whether a kept row at level l follows the current row
        // within its parent group
        boolean[] below = new boolean[maxLevel + 2];
        int kept = 0;
        for (int i = count - 1; i >= 0; i--) {
            int level = levels[i];
            if (isGroupRow(i)) {
                keep[i] = below[level + 1];
                for (int l = level + 1; l < below.length; l++) {
                    below[l] = false;
                }
            }
            else {
                keep[i] = isRowKept(i);
            }
            below[level] |= keep[i];
            if (keep[i]) {
                kept++;
            }
        }
        int[] indexes = new int[kept];
        for (int i = 0, k = 0; i < count; i++) {
            if (keep[i]) {
                indexes[k++] = i;
            }
        }
        return indexes;
    }
}
