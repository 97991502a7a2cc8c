/*
 * Tests how context actions decide from the node selection whether they are enabled: the shared
 * action manager with its selection provider and state checkers, duplication limited to siblings
 * that are not batches, and the merging of sibling documents into the first one. Each selection is
 * a plain list that the test changes between checks, so every check sees the current contents.
 */
package scanclient.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.WNode;

class ContextActionManagerTest
{
    /** An action that may run on any action node. */
    static class NodeAction extends AbstractContextAction
    {
        NodeAction(ContextProvider cp) { super(cp); }
        @Override protected String getI18NKey() { return null; }
        @Override public ActionType getActionType() { return ActionType.FindNodes; }
        /**
         * Enabled exactly when the context yields an action node, so only the selection decides.
         */
        @Override public boolean isContextActionEnabled() { return getActionNode() != null; }
        @Override public void actionPerformed(ActionEvent e) {}
    }

    @Test
    void actionsFollowTheTreeSelectionAndAnyCheckerMayRefuseThem()
    {
        // The manager is a singleton, so the selection provider set here is reset to null in
        // finally to keep it out of other tests.
        ContextActionManager m = ContextActionManager.getInstance();
        List<WNode> selection = new ArrayList<>();
        m.setSelectionProvider(new ISelectionProvider() {
            @Override public List<WNode> getSelection() { return selection; }
            @Override public Batch getCurrentBatch() { return null; }
        });
        try {
            NodeAction action = new NodeAction(m);
            // With an empty selection there is no action node and no single batch.
            assertFalse(m.isEnabled(action));
            assertNull(m.getSingleBatch());

            Batch batch = new Batch();
            selection.add(batch);
            assertTrue(m.isEnabled(action));
            assertSame(batch, m.getSingleBatch());

            // This checker returns false for FindNodes, so it vetoes the action even though the
            // action's own check passes; removing it enables the action again.
            IContextActionStateChecker refuse = a -> a.getActionType() != ActionType.FindNodes;
            m.addActionStateChecker(refuse);
            assertFalse(m.isEnabled(action));
            m.removeActionStateChecker(refuse);
            assertTrue(m.isEnabled(action));

            // performAction is expected to reject Exit with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class,
                    () -> m.performAction(ActionType.Exit, null, null, null, this, CallContext.ScriptAction));
        } finally {
            m.setSelectionProvider(null);
        }
    }

    @Test
    void onlyNodesOfOneParentAndNoBatchCanBeDuplicated()
    {
        List<WNode> selection = new ArrayList<>();
        // The subclass fills in only the key and the type; the enabled check is the one in
        // DuplicateNodesAction.
        DuplicateNodesAction duplicate = new DuplicateNodesAction(new SelectionContextProvider(null, selection, null)) {
            @Override protected String getI18NKey() { return null; }
            @Override public ActionType getActionType() { return ActionType.DuplicateDocuments; }
        };
        Batch batch = new Batch();
        Document a = new Document();
        Document b = new Document();
        Folder f = new Folder();
        Document c = new Document();
        batch.add(a);
        batch.add(b);
        batch.add(f);
        f.add(c);

        // An empty selection fails, and a with b passes because both have the batch as parent.
        // Adding c from folder f mixes parents and fails, and a batch on its own fails.
        assertFalse(duplicate.isContextActionEnabled());
        selection.add(a);
        selection.add(b);
        assertTrue(duplicate.isContextActionEnabled());
        selection.add(c);
        assertFalse(duplicate.isContextActionEnabled());
        selection.clear();
        selection.add(batch);
        assertFalse(duplicate.isContextActionEnabled());
    }

    @Test
    void mergingMovesTheChildrenIntoTheFirstNodeOfOneParent()
    {
        List<WNode> selection = new ArrayList<>();
        MergeSelectedDocumentsAction merge = new MergeSelectedDocumentsAction(new SelectionContextProvider(null, selection, null));
        Folder f = new Folder();
        Document a = new Document();
        Document b = new Document();
        Folder g = new Folder();
        Document c = new Document();
        f.add(a);
        f.add(b);
        g.add(c);
        Page p1 = new Page();
        Page p2 = new Page();
        Page p3 = new Page();
        a.add(p1);
        b.add(p2);
        b.add(p3);

        // One document alone fails, and a with c fails because their parents differ. a with b
        // passes, and adding their own parent folder f makes it fail again.
        selection.add(a);
        assertFalse(merge.isContextActionEnabled());
        selection.add(c);
        assertFalse(merge.isContextActionEnabled());
        selection.set(1, b);
        assertTrue(merge.isContextActionEnabled());
        selection.add(f);
        assertFalse(merge.isContextActionEnabled());

        // Merging keeps a, appends b's pages after p1 in their order and detaches b, leaving f
        // with only a.
        MergeSelectedDocumentsAction.merge(List.of(a, b));
        assertEquals(List.of(p1, p2, p3), java.util.Collections.list(a.children()));
        assertNull(b.getParent());
        assertEquals(1, f.getChildCount());
    }
}
