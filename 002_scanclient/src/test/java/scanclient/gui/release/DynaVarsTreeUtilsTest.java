/*
 * Tests the variable tree helper: building a tree from chosen top nodes, and inserting a picked
 * variable into a text field or clearing it.
 */
package scanclient.gui.release;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import scanclient.model.index.DynaFieldEvaluator;

class DynaVarsTreeUtilsTest
{
    @Test
    void aPickedVariableReplacesTheSelectionAndClearEmptiesTheText()
    {
        // The tree gets one child per requested node, in the order given; the provider covers
        // common variables only.
        DefaultMutableTreeNode root = DynaVarsTreeUtils.createTree(DynaVarsTreeUtils.createInfoProviderForCommonVarsOnly(),
                DynaVarsTreeUtils.NODE.CLEAR, DynaVarsTreeUtils.NODE.COMMONVARS, DynaVarsTreeUtils.NODE.IDXFIELDS);
        assertEquals(3, root.getChildCount());
        DefaultMutableTreeNode clear = (DefaultMutableTreeNode) root.getChildAt(0);
        DefaultMutableTreeNode common = (DefaultMutableTreeNode) root.getChildAt(1);
        // The common variables node holds one child for each VAR value.
        assertEquals(DynaFieldEvaluator.VAR.values().length, common.getChildCount());
        // The index fields node is empty because the provider covers common variables only.
        assertEquals(0, root.getChildAt(2).getChildCount());

        DefaultMutableTreeNode batchName = (DefaultMutableTreeNode) common.getChildAt(0);
        JTextField text = new JTextField("doc_XX.tif");
        // Selects "XX" (characters 4 and 5), which the picked variable is expected to replace.
        text.select(4, 6);
        DynaVarsTreeUtils.setTextComponentTextFromNodeValue(text, batchName, "BatchName");
        // The variable name is wrapped as ${BatchName}, and the text around the selection is kept.
        assertEquals("doc_${BatchName}.tif", text.getText());

        // Picking the clear node empties the whole text, not only the selection.
        DynaVarsTreeUtils.setTextComponentTextFromNodeValue(text, clear, "");
        assertEquals("", text.getText());
    }
}
