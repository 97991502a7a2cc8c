/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: opens a menu on
 * the popup trigger over a table's header (whichever header the table has at the time), filled by
 * the customizers added to it.
 */
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class TableHeaderPopupMenuInstaller {

    private final JTable _table;
    private final List<TableHeaderPopupMenuCustomizer> _customizers = new ArrayList<>();
    private final MouseAdapter _mouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
    };

    public TableHeaderPopupMenuInstaller(JTable table) {
        _table = table;
        if (table.getTableHeader() != null) {
            table.getTableHeader().addMouseListener(_mouseListener);
        }
        table.addPropertyChangeListener("tableHeader", e -> {
            if (e.getOldValue() instanceof JTableHeader) {
                ((JTableHeader) e.getOldValue()).removeMouseListener(_mouseListener);
            }
            if (e.getNewValue() instanceof JTableHeader) {
                ((JTableHeader) e.getNewValue()).addMouseListener(_mouseListener);
            }
        });
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        JTableHeader header = (JTableHeader) e.getSource();
        JPopupMenu popup = createPopupMenu();
        customizeMenuItems(header, popup, header.columnAtPoint(e.getPoint()));
        if (popup.getComponentCount() > 0) {
            popup.show(header, e.getX(), e.getY());
        }
    }

    public void addTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
        _customizers.add(customizer);
    }

    public void removeTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
        _customizers.remove(customizer);
    }

    public TableHeaderPopupMenuCustomizer[] getTableHeaderPopupMenuCustomizers() {
        return _customizers.toArray(new TableHeaderPopupMenuCustomizer[0]);
    }

    protected JPopupMenu createPopupMenu() {
        return new JPopupMenu();
    }

    /** Lets each customizer add its items, in the order they were added. */
    protected void customizeMenuItems(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        for (TableHeaderPopupMenuCustomizer customizer : _customizers) {
            customizer.customizePopupMenu(header, popup, clickingColumn);
        }
    }
}
