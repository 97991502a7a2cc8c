/*
 * Stand-in for the commercial JIDE Grids (list) class of this name, written on plain Swing: a list
 * model that shows the items of an inner model through an index map (sorting and filtering models
 * build on it).
 */
package com.jidesoft.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DefaultListModelWrapper extends AbstractListModel implements ListDataListener {

    protected final ListModel _model;
    /** visual index to inner index; null means one to one */
    protected int[] _indexes;

    public DefaultListModelWrapper(ListModel model) {
        _model = model;
        _model.addListDataListener(this);
    }

    protected int[] computeIndexes() {
        return null;
    }

    /** Rebuilds the index map and tells the listeners. */
    public void refresh() {
        int oldSize = getSize();
        _indexes = computeIndexes();
        int newSize = getSize();
        if (oldSize > newSize) {
            fireIntervalRemoved(this, newSize, oldSize - 1);
        }
        else if (newSize > oldSize) {
            fireIntervalAdded(this, oldSize, newSize - 1);
        }
        if (Math.min(oldSize, newSize) > 0) {
            fireContentsChanged(this, 0, Math.min(oldSize, newSize) - 1);
        }
    }

    public ListModel getActualModel() {
        return _model;
    }

    public int getActualIndexAt(int index) {
        if (index < 0 || index >= getSize()) {
            return -1;
        }
        return _indexes == null ? index : _indexes[index];
    }

    public int getIndexAt(int actualIndex) {
        if (_indexes == null) {
            return actualIndex < _model.getSize() ? actualIndex : -1;
        }
        for (int i = 0; i < _indexes.length; i++) {
            if (_indexes[i] == actualIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSize() {
        return _indexes == null ? _model.getSize() : _indexes.length;
    }

    @Override
    public Object getElementAt(int index) {
        int actual = getActualIndexAt(index);
        return actual < 0 ? null : _model.getElementAt(actual);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        refresh();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        refresh();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        refresh();
    }
}
