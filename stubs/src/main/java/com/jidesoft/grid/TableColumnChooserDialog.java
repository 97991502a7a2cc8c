/*
 * Stand-in for the commercial JIDE Grids class of this name, written on plain Swing: a dialog with
 * a check box per model column that shows or hides the table's columns. A hidden column is kept
 * (width included) and comes back at the end.
 */
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TableColumnChooserDialog extends JDialog {

    private static final String HIDDEN = "TableColumnChooser.hiddenColumns";
    private final JTable _table;
    private JCheckBox[] _boxes;

    public TableColumnChooserDialog(Frame owner, String title, JTable table) throws HeadlessException {
        super(owner, title, true);
        _table = table;
        initComponents();
    }

    public TableColumnChooserDialog(Dialog owner, String title, JTable table) throws HeadlessException {
        super(owner, title, true);
        _table = table;
        initComponents();
    }

    protected String getResourceString(String key) {
        return Resource.getString("com.jidesoft.grid.grid", key, null);
    }

    private void initComponents() {
        int count = _table.getModel().getColumnCount();
        JPanel list = new JPanel(new GridLayout(0, 1));
        _boxes = new JCheckBox[count];
        for (int i = 0; i < count; i++) {
            _boxes[i] = new JCheckBox(_table.getModel().getColumnName(i), isVisibleColumn(_table, i));
            list.add(_boxes[i]);
        }
        JButton ok = new JButton(Resource.text(getResourceString("TableColumnChooser.ok"), "OK"));
        ok.addActionListener(e -> {
            apply();
            dispose();
        });
        JButton cancel = new JButton(Resource.text(getResourceString("TableColumnChooser.cancel"), "Cancel"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        getRootPane().setDefaultButton(ok);
        pack();
    }

    private void apply() {
        int visible = 0;
        for (JCheckBox box : _boxes) {
            visible += box.isSelected() ? 1 : 0;
        }
        if (visible == 0) {
            return;
        }
        for (int i = 0; i < _boxes.length; i++) {
            if (_boxes[i].isSelected()) {
                showColumn(_table, i);
            }
            else {
                hideColumn(_table, i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, TableColumn> hidden(JTable table) {
        Object map = table.getClientProperty(HIDDEN);
        if (!(map instanceof Map)) {
            map = new HashMap<Integer, TableColumn>();
            table.putClientProperty(HIDDEN, map);
        }
        return (Map<Integer, TableColumn>) map;
    }

    private static TableColumn findColumn(JTable table, int modelIndex) {
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            if (table.getColumnModel().getColumn(i).getModelIndex() == modelIndex) {
                return table.getColumnModel().getColumn(i);
            }
        }
        return null;
    }

    public static boolean isVisibleColumn(JTable table, int modelIndex) {
        return findColumn(table, modelIndex) != null;
    }

    public static void hideColumn(JTable table, int modelIndex) {
        TableColumn column = findColumn(table, modelIndex);
        if (column != null) {
            hidden(table).put(modelIndex, column);
            table.getColumnModel().removeColumn(column);
        }
    }

    public static void showColumn(JTable table, int modelIndex) {
        if (findColumn(table, modelIndex) == null) {
            TableColumn column = hidden(table).remove(modelIndex);
            if (column == null) {
                column = new TableColumn(modelIndex);
                column.setHeaderValue(table.getModel().getColumnName(modelIndex));
            }
            table.getColumnModel().addColumn(column);
        }
    }
}
