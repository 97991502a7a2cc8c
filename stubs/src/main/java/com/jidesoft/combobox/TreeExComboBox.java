/*
 * Stand-in for the commercial JIDE Combobox class of this name, written on plain Swing: a combo box
 * that chooses a node of a tree; the selected item is the node's TreePath, and only the paths that
 * isValidSelection accepts can be chosen.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeExComboBox extends ExComboBox {

    private final TreeNode _root;
    private boolean _rootVisible = true;

    public TreeExComboBox(TreeNode root) {
        super();
        _root = root;
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String text = value == null ? " " : convertElementToString(value);
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
    }

    @Override
    protected boolean isValueComboBox() {
        return true;
    }

    public void setRootVisible(boolean rootVisible) {
        _rootVisible = rootVisible;
    }

    protected boolean isValidSelection(TreePath path) {
        return path != null;
    }

    public TreeCellRenderer getCellRenderer() {
        return new DefaultTreeCellRenderer();
    }

    public String convertElementToString(Object object) {
        if (object instanceof TreePath) {
            return String.valueOf(((TreePath) object).getLastPathComponent());
        }
        return object == null ? "" : object.toString();
    }

    protected void setupTree(JTree tree) {
    }

    @Override
    public PopupPanel createPopupComponent() {
        final PopupPanel panel = new PopupPanel(new BorderLayout());
        final JTree tree = new JTree(_root);
        tree.setRootVisible(_rootVisible);
        tree.setCellRenderer(getCellRenderer());
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        setupTree(tree);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null && isValidSelection(path)) {
                    panel.setSelectedObject(path);
                }
            }
        });
        JScrollPane scroll = new JScrollPane(tree);
        scroll.setPreferredSize(new Dimension(250, 220));
        panel.add(scroll, BorderLayout.CENTER);
        return panel;
    }
}
