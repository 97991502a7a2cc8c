/*
 * Stand-in for the commercial JIDE Grids class of this name: edits a cell by choosing a node of a
 * tree in a TreeExComboBox.
 */
package com.jidesoft.grid;

import javax.swing.tree.TreeNode;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.TreeExComboBox;

public class TreeComboBoxCellEditor extends ExComboBoxCellEditor {

    private final TreeNode _root;
    private final boolean _rootVisible;

    public TreeComboBoxCellEditor(TreeNode root, boolean rootVisible) {
        _root = root;
        _rootVisible = rootVisible;
    }

    protected TreeExComboBox createTreeComboBox() {
        return new TreeExComboBox(_root);
    }

    @Override
    public ExComboBox createExComboBox() {
        TreeExComboBox comboBox = createTreeComboBox();
        comboBox.setRootVisible(_rootVisible);
        return comboBox;
    }
}
