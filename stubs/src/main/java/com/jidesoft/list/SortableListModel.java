/*
 * Stand-in for the commercial JIDE Grids (list) class of this name, written on plain Swing: shows
 * the items of an inner list model sorted (values of one comparable class by their order, others by
 * their text).
 */
package com.jidesoft.list;

import java.text.Collator;
import java.util.Comparator;
import java.util.stream.IntStream;

import javax.swing.ListModel;

public class SortableListModel extends DefaultListModelWrapper {

    public static final int UNSORTED = 0;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    private int _sortOrder = UNSORTED;
    private boolean _autoResort;

    public SortableListModel(ListModel model) {
        super(model);
    }

    /** Sorts in the given order (UNSORTED, SORT_ASCENDING or SORT_DESCENDING). */
    public void sort(int order) {
        _sortOrder = order;
        refresh();
    }

    /** Whether a change of the inner model sorts again; otherwise it shows the items unsorted. */
    public void setAutoResort(boolean autoResort) {
        _autoResort = autoResort;
    }

    @Override
    public void contentsChanged(javax.swing.event.ListDataEvent e) {
        if (!_autoResort) {
            _sortOrder = UNSORTED;
        }
        super.contentsChanged(e);
    }

    @Override
    public void intervalAdded(javax.swing.event.ListDataEvent e) {
        contentsChanged(e);
    }

    @Override
    public void intervalRemoved(javax.swing.event.ListDataEvent e) {
        contentsChanged(e);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected int[] computeIndexes() {
        if (_sortOrder == UNSORTED) {
            return null;
        }
        Comparator<Integer> cmp = (a, b) -> {
            Object x = _model.getElementAt(a);
            Object y = _model.getElementAt(b);
            if (x == y) {
                return 0;
            }
            if (x == null) {
                return -1;
            }
            if (y == null) {
                return 1;
            }
            if (x instanceof Comparable && x.getClass() == y.getClass()) {
                return ((Comparable) x).compareTo(y);
            }
            return Collator.getInstance().compare(x.toString(), y.toString());
        };
        if (_sortOrder == SORT_DESCENDING) {
            cmp = cmp.reversed();
        }
        return IntStream.range(0, _model.getSize()).boxed().sorted(cmp).mapToInt(Integer::intValue).toArray();
    }
}
