/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: shows the rows
 * of an inner model sorted on one or more columns. Where the inner rows form groups (see
 * DefaultGroupTableModel), each group's rows are sorted among themselves and stay under it.
 */
package com.jidesoft.grid;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.table.TableModel;

public class SortableTableModel extends DefaultTableModelWrapper {

    /** sorted columns, most significant first: {column, ascending ? 1 : 0} */
    private List<int[]> _sortColumns;
    private EventListenerList _sortListeners;

    public SortableTableModel(TableModel model) {
        super(model);
    }

    private List<int[]> sortColumns() {
        if (_sortColumns == null) {
            _sortColumns = new ArrayList<>();
        }
        return _sortColumns;
    }

    /** Sorts on this column alone. */
    public void sortColumn(int column, boolean ascending) {
        sortColumn(column, true, ascending);
    }

    /**
     * Sorts on the column; with reset the other sorted columns are dropped, else the column is
     * added after them (or its order changed where it is already sorted).
     */
    public void sortColumn(int column, boolean reset, boolean ascending) {
        fireSortChanging(column, ascending);
        if (reset) {
            sortColumns().clear();
        }
        int[] entry = find(column);
        if (entry == null) {
            sortColumns().add(new int[]{column, ascending ? 1 : 0});
        }
        else {
            entry[1] = ascending ? 1 : 0;
        }
        refresh();
        fireSortChanged(column, ascending);
    }

    /** The header's click: unsorted, then ascending, then descending, then unsorted again. */
    public void toggleSortOrder(int column, boolean extend) {
        int[] entry = find(column);
        if (entry == null) {
            sortColumn(column, !extend, true);
        }
        else if (entry[1] == 1) {
            sortColumn(column, !extend, false);
        }
        else {
            fireSortChanging(column, false);
            sortColumns().remove(entry);
            refresh();
            fireSortChanged(column, false);
        }
    }

    public void unsort() {
        fireSortChanging(-1, true);
        sortColumns().clear();
        refresh();
        fireSortChanged(-1, true);
    }

    public boolean isColumnSorted(int column) {
        return find(column) != null;
    }

    public boolean isColumnAscending(int column) {
        int[] entry = find(column);
        return entry == null || entry[1] == 1;
    }

    /** Rank of the column among the sorted ones (0 the most significant), or -1. */
    public int getColumnSortRank(int column) {
        List<int[]> s = sortColumns();
        for (int i = 0; i < s.size(); i++) {
            if (s.get(i)[0] == column) {
                return i;
            }
        }
        return -1;
    }

    public int getSortedColumnCount() {
        return sortColumns().size();
    }

    private int[] find(int column) {
        for (int[] entry : sortColumns()) {
            if (entry[0] == column) {
                return entry;
            }
        }
        return null;
    }

    public void addSortListener(SortListener l) {
        if (_sortListeners == null) {
            _sortListeners = new EventListenerList();
        }
        _sortListeners.add(SortListener.class, l);
    }

    public void removeSortListener(SortListener l) {
        if (_sortListeners != null) {
            _sortListeners.remove(SortListener.class, l);
        }
    }

    private void fireSortChanging(int column, boolean ascending) {
        if (_sortListeners != null) {
            for (SortListener l : _sortListeners.getListeners(SortListener.class)) {
                l.sortChanging(new SortEvent(this, column, ascending));
            }
        }
    }

    private void fireSortChanged(int column, boolean ascending) {
        if (_sortListeners != null) {
            for (SortListener l : _sortListeners.getListeners(SortListener.class)) {
                l.sortChanged(new SortEvent(this, column, ascending));
            }
        }
    }

    private static final class Node {
        final int row;
        final List<Node> children = new ArrayList<>();

        Node(int row) {
            this.row = row;
        }
    }

    @Override
    protected int[] computeIndexes() {
        if (_sortColumns == null || _sortColumns.isEmpty()) {
            return null;
        }
        // rebuild the row tree from the rows' levels, sort each level, read it back in order
        Node root = new Node(-1);
        List<Node> path = new ArrayList<>();
        path.add(root);
        int count = _model.getRowCount();
        for (int i = 0; i < count; i++) {
            int level = Math.min(getInnerLevelAt(i), path.size() - 1);
            while (path.size() > level + 1) {
                path.remove(path.size() - 1);
            }
            Node node = new Node(i);
            path.get(path.size() - 1).children.add(node);
            path.add(node);
        }
        Comparator<Node> cmp = (a, b) -> {
            for (int[] entry : _sortColumns) {
                int c = compareValues(getInnerCompareValue(a.row, entry[0]), getInnerCompareValue(b.row, entry[0]));
                if (c != 0) {
                    return entry[1] == 1 ? c : -c;
                }
            }
            return 0;
        };
        int[] indexes = new int[count];
        int[] pos = {0};
        flatten(root, cmp, indexes, pos);
        return indexes;
    }

    private static void flatten(Node node, Comparator<Node> cmp, int[] out, int[] pos) {
        node.children.sort(cmp);
        for (Node child : node.children) {
            out[pos[0]++] = child.row;
            flatten(child, cmp, out, pos);
        }
    }

    /** Nulls first; values of one comparable class by their order, others by their text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected int compareValues(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return Collator.getInstance().compare(a.toString(), b.toString());
    }
}
