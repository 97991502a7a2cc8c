/*
 * Stand-in for the commercial JIDE Grids (list) class of this name, written on plain Swing: shows
 * only the items of an inner list model whose text contains the filter text (case ignored).
 */
package com.jidesoft.list;

import java.util.Locale;
import java.util.stream.IntStream;

import javax.swing.ListModel;

public class FilterableListModel extends DefaultListModelWrapper {

    private String _filterText;

    public FilterableListModel(ListModel model) {
        super(model);
    }

    public void setFilterText(String text) {
        _filterText = (text == null || text.isEmpty()) ? null : text.toLowerCase(Locale.ROOT);
        refresh();
    }

    @Override
    protected int[] computeIndexes() {
        if (_filterText == null) {
            return null;
        }
        return IntStream.range(0, _model.getSize()).filter(i -> {
            Object v = _model.getElementAt(i);
            return v != null && v.toString().toLowerCase(Locale.ROOT).contains(_filterText);
        }).toArray();
    }
}
