/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a table header
 * that sorts its SortableTable on a click and shows each sorted column's direction.
 */
package com.jidesoft.grid;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SortableTableHeader extends JTableHeader {

    public SortableTableHeader(TableColumnModel model) {
        super(model);
        final TableCellRenderer base = getDefaultRenderer();
        setDefaultRenderer((table, value, selected, focused, row, column) -> {
            java.awt.Component c = base.getTableCellRendererComponent(table, value, selected, focused, row, column);
            if (c instanceof JLabel && table != null) {
                decorate((JLabel) c, table.convertColumnIndexToModel(column));
            }
            return c;
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e) || getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
                    return;
                }
                int column = columnAtPoint(e.getPoint());
                if (column < 0 || handleClick(e, column) || e.getClickCount() != 1) {
                    return;
                }
                if (getTable() instanceof SortableTable) {
                    ((SortableTable) getTable()).toggleSortOrder(column, e.isControlDown());
                    repaint();
                }
            }
        });
    }

    /** A subclass's own use of a click on a column; true when it took the click. */
    protected boolean handleClick(MouseEvent e, int column) {
        return false;
    }

    /** Shows the sort direction (and rank) of a model column on its header label. */
    protected void decorate(JLabel label, int modelColumn) {
        label.setIcon(null);
        if (!(getTable() instanceof SortableTable)) {
            return;
        }
        SortableTable table = (SortableTable) getTable();
        SortableTableModel model = table.getSortableTableModel();
        if (model == null || !model.isColumnSorted(modelColumn)) {
            return;
        }
        Icon icon = UIManager.getIcon(model.isColumnAscending(modelColumn) ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
        label.setIcon(icon);
        label.setHorizontalTextPosition(JLabel.LEADING);
        int rank = model.getColumnSortRank(modelColumn);
        if (table.isShowSortOrderNumber() && model.getSortedColumnCount() > 1) {
            label.setText(label.getText() + " " + (rank + 1));
        }
    }
}
