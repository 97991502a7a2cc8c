/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a sortable
 * header that, while its auto filter is on, opens a list of a column's values on a click at the
 * right end of the column's header and keeps only the rows holding the chosen value (through the
 * first FilterableTableModel in the table's model chain).
 */
package com.jidesoft.grid;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class AutoFilterTableHeader extends SortableTableHeader {

    private static final int BUTTON_WIDTH = 16;
    private boolean _autoFilterEnabled = true;

    public AutoFilterTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
    }

    public boolean isAutoFilterEnabled() {
        return _autoFilterEnabled;
    }

    public void setAutoFilterEnabled(boolean autoFilterEnabled) {
        _autoFilterEnabled = autoFilterEnabled;
        if (!autoFilterEnabled) {
            FilterableTableModel model = getFilterableTableModel();
            if (model != null) {
                model.clearFilters();
            }
        }
        repaint();
    }

    protected FilterableTableModel getFilterableTableModel() {
        return getTable() == null ? null
                : (FilterableTableModel) TableModelWrapperUtils.getActualTableModel(getTable().getModel(), FilterableTableModel.class);
    }

    protected String getResourceString(String key) {
        return Resource.getString("com.jidesoft.filter.filter", key, null);
    }

    @Override
    protected boolean handleClick(MouseEvent e, int column) {
        FilterableTableModel model = getFilterableTableModel();
        Rectangle rect = getHeaderRect(column);
        if (!_autoFilterEnabled || model == null || e.getX() < rect.x + rect.width - BUTTON_WIDTH) {
            return false;
        }
        final int modelColumn = getTable().convertColumnIndexToModel(column);
        // the values of the rows the other filters leave
        Object kept = model.getColumnValueFilter(modelColumn);
        boolean had = model.hasColumnValueFilter(modelColumn);
        if (had) {
            model.removeColumnValueFilter(modelColumn);
        }
        TreeMap<String, Object> values = new TreeMap<>();
        boolean hasNull = false;
        for (int r = 0; r < model.getRowCount(); r++) {
            int inner = model.getActualRowAt(r);
            Object v = model.getActualModel().getValueAt(inner, modelColumn);
            if (v == null) {
                hasNull = true;
            }
            else if (!(v instanceof DefaultGroupRow)) {
                values.put(v.toString(), v);
            }
        }
        if (had) {
            model.setColumnValueFilter(modelColumn, kept);
        }
        JPopupMenu popup = new JPopupMenu();
        String all = getResourceString("Filter.all");
        JMenuItem item = new JMenuItem(Resource.text(all, "(All)"));
        item.addActionListener(a -> model.removeColumnValueFilter(modelColumn));
        popup.add(item);
        if (hasNull) {
            String empty = getResourceString("Filter.empty");
            item = new JMenuItem(Resource.text(empty, "(Empty)"));
            item.addActionListener(a -> model.setColumnValueFilter(modelColumn, null));
            popup.add(item);
        }
        for (Object v : values.values()) {
            item = new JMenuItem(v.toString());
            item.addActionListener(a -> model.setColumnValueFilter(modelColumn, v));
            popup.add(item);
        }
        popup.applyComponentOrientation(getComponentOrientation());
        popup.show(this, rect.x, rect.y + rect.height);
        return true;
    }

    @Override
    protected void decorate(JLabel label, int modelColumn) {
        super.decorate(label, modelColumn);
        FilterableTableModel model = getFilterableTableModel();
        if (_autoFilterEnabled && model != null) {
            String text = label.getText();
            if (model.hasColumnValueFilter(modelColumn)) {
                text = text + " = " + model.getColumnValueFilter(modelColumn);
            }
            // A text arrow appended to the header text marks the filter spot here; in JIDE the
            // auto filter header paints a filter button in the column header instead.
            label.setText(text + " \u25BE");
        }
    }
}
