/*
 * Tests dropping nodes on a target in the batch tree: where moved or copied pages end up, that the
 * batch is saved to disk, and which targets are refused. Batch storage is set up once under a
 * temporary folder shared by both tests.
 */
package scanclient.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.Batch;
import scanclient.model.BatchPersistConst;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.WNode;

class MoveNodesActionTest
{
    @TempDir
    static Path home;

    @BeforeAll
    static void batchesUnderTheTestFolder()
    {
        // The same temporary path goes to all three path arguments; the field is static so that
        // the BeforeAll method can use it.
        String dir = home.toString();
        BatchPersistConst.init(dir, dir, dir, false);
    }

    /**
     * Builds a move action over the given nodes with target, index and copy flag set; -1 gives no
     * explicit index.
     */
    private static MoveNodesAction move(WNode target, int index, boolean copying, WNode... nodes)
    {
        MoveNodesAction action = new MoveNodesAction(new MultipleNodeContext(Arrays.asList(nodes)));
        action.setMovingNodes(true);
        action.setCopying(copying);
        action.setActionNode(target);
        action.setIndex(index);
        return action;
    }

    @Test
    void droppedPagesGoIntoADocumentAtTheIndexOrBeforeThePageDroppedOnAndTheBatchIsSaved()
    {
        Batch batch = new Batch();
        Document a = new Document();
        Document b = new Document();
        Page p1 = new Page(), p2 = new Page(), q1 = new Page(), q2 = new Page();
        batch.add(a);
        batch.add(b);
        a.add(p1);
        a.add(p2);
        b.add(q1);
        b.add(q2);

        // p1 dropped on document b at index 1 lands between q1 and q2, and the batch folder now
        // exists because the batch was saved.
        MoveNodesAction intoDoc = move(b, 1, false, p1);
        assertTrue(intoDoc.isEnabled());
        intoDoc.actionPerformed(null);
        assertEquals(Arrays.asList(q1, p1, q2), b.getChildren());
        assertEquals(Collections.singletonList(p2), a.getChildren());
        assertTrue(new File(batch.getBatchFolder()).isDirectory());

        // Dropped on page q1 with no index, p2 goes just before q1 in q1's document.
        move(q1, -1, false, p2).actionPerformed(null);
        assertEquals(Arrays.asList(p2, q1, p1, q2), b.getChildren());

        // Copying q1 onto b appends a new node at the end and keeps q1 at index 1.
        move(b, -1, true, q1).actionPerformed(null);
        assertEquals(5, b.getChildCount());
        assertSame(q1, b.getChildAt(1));
        assertNotSame(q1, b.getChildAt(4));
    }

    @Test
    void aNodeGoesNowhereItsKindCannotStandNorIntoItself()
    {
        Batch batch = new Batch();
        Folder outer = new Folder();
        Folder inner = new Folder();
        Document d = new Document();
        Page p = new Page();
        batch.add(outer);
        outer.add(inner);
        inner.add(d);
        d.add(p);

        // outer may not move into its own child inner, though a copy may go there. A page may not
        // go into a batch, a node may not drop onto itself, and a null target is refused.
        assertFalse(move(inner, -1, false, outer).isEnabled());
        assertNull(move(inner, -1, false, outer).getReceivingNode());
        assertTrue(move(inner, -1, true, outer).isEnabled());
        assertFalse(move(batch, -1, false, p).isEnabled());
        assertFalse(move(d, -1, false, p, d).isEnabled());
        assertSame(batch, move(batch, 0, false, d).getReceivingNode());
        assertFalse(move(null, -1, false, p).isEnabled());
    }
}
