/*
 * Checks that passing null to the batch explorer selection model's setSelectionPaths clears a
 * selection that is already there.
 */
package scanclient.gui.batchexplorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class BatchExplorerSelectionModelTest
{
    @Test
    void noPathsClearTheSelection()
    {
        BatchExplorerSelectionModel model = new BatchExplorerSelectionModel();
        model.setSelectionPath(new TreePath("batch"));
        model.setSelectionPaths(null);
        assertTrue(model.isSelectionEmpty());
    }
}
