package scanclient.gui.actions;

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
import scanclient.model.WNode;

class ContextActionManagerTest
{
    /** An action that may run on any action node. */
    static class NodeAction extends AbstractContextAction
    {
        NodeAction(ContextProvider cp) { super(cp); }
        @Override protected String getI18NKey() { return null; }
        @Override public ActionType getActionType() { return ActionType.FindNodes; }
        @Override public boolean isContextActionEnabled() { return getActionNode() != null; }
        @Override public void actionPerformed(ActionEvent e) {}
    }

    @Test
    void actionsFollowTheTreeSelectionAndAnyCheckerMayRefuseThem()
    {
        ContextActionManager m = ContextActionManager.getInstance();
        List<WNode> selection = new ArrayList<>();
        m.setSelectionProvider(new ISelectionProvider() {
            @Override public List<WNode> getSelection() { return selection; }
            @Override public Batch getCurrentBatch() { return null; }
        });
        try {
            NodeAction action = new NodeAction(m);
            assertFalse(m.isEnabled(action));
            assertNull(m.getSingleBatch());

            Batch batch = new Batch();
            selection.add(batch);
            assertTrue(m.isEnabled(action));
            assertSame(batch, m.getSingleBatch());

            IContextActionStateChecker refuse = a -> a.getActionType() != ActionType.FindNodes;
            m.addActionStateChecker(refuse);
            assertFalse(m.isEnabled(action));
            m.removeActionStateChecker(refuse);
            assertTrue(m.isEnabled(action));

            assertThrows(IllegalArgumentException.class,
                    () -> m.performAction(ActionType.Exit, null, null, null, this, CallContext.ScriptAction));
        } finally {
            m.setSelectionProvider(null);
        }
    }
}
