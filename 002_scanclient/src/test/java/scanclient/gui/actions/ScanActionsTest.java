/*
 * Checks which batch the scan and append action chooses and when scan and insert is enabled. Each
 * subclass returns null from createScanTask, so no scan runs.
 */
package scanclient.gui.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.jdesktop.application.Task;
import org.junit.jupiter.api.Test;

import com.miriria.tc.model.object.ActionType;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.WNode;

class ScanActionsTest
{
    @Test
    void appendScansIntoTheSelectedBatchAndInsertNeedsOneNode()
    {
        Batch batch = new Batch();
        Document doc = new Document();
        Page p1 = new Page(), p2 = new Page();
        batch.add(doc);
        doc.add(p1);
        doc.add(p2);

        ScanAndAppendAction append = new ScanAndAppendAction(new MultipleNodeContext(Arrays.<WNode>asList(p2)), null) {
            @Override protected String getI18NKey() { return null; }
            @Override public ActionType getActionType() { return ActionType.ScanSingleAndAppend; }
            @Override public Task createScanTask() { return null; }
        };
        // The selected page p2 sits in doc under batch, and the action is expected to scan into
        // that batch.
        assertSame(batch, append.getBatchForScanning());
        assertTrue(append.isContextActionEnabled());

        // Insert needs exactly one selected node: one page enables it, while two pages or none do
        // not.
        assertTrue(insert(Arrays.<WNode>asList(p1)).isContextActionEnabled());
        assertFalse(insert(Arrays.<WNode>asList(p1, p2)).isContextActionEnabled());
        assertFalse(insert(Arrays.<WNode>asList()).isContextActionEnabled());
    }

    /**
     * Builds an insert action over the given selection, with the subclass filling in only the key,
     * the type and the scan task.
     */
    private static ScanAndInsertAction insert(List<WNode> selection)
    {
        return new ScanAndInsertAction(new MultipleNodeContext(selection), null) {
            @Override protected String getI18NKey() { return null; }
            @Override public ActionType getActionType() { return ActionType.ScanSingleAndInsert; }
            @Override public Task createScanTask() { return null; }
        };
    }
}
