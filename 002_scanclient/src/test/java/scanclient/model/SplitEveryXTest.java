/*
 * Splits a five page document every two pages. The document keeps pages 0 and 1, and new documents
 * holding pages 2 and 3, then page 4, are inserted right after it in the batch and returned in
 * that order.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Splitting a document every X pages (the batch tree's "split every X" action). */
class SplitEveryXTest
{
    @Test
    void documentKeepsTheFirstPagesAndTheRestFollowInNewDocumentsInOrder()
    {
        Batch batch = new Batch();
        Document doc = new Document();
        batch.add(doc);
        Page[] pages = new Page[5];
        for (int i = 0; i < pages.length; i++)
            doc.add(pages[i] = new Page());

        List<WNode> created = doc.splitEveryX(2);

        assertEquals(2, created.size());
        assertEquals(3, batch.getChildCount());
        assertSame(doc, batch.getChildAt(0));
        assertSame(created.get(0), batch.getChildAt(1));
        assertSame(created.get(1), batch.getChildAt(2));
        assertSame(pages[1], doc.getChildAt(1));
        assertEquals(2, doc.getChildCount());
        assertSame(pages[2], created.get(0).getChildAt(0));
        assertSame(pages[4], created.get(1).getChildAt(0));
        assertEquals(1, created.get(1).getChildCount());
        // Called on a page, the split creates nothing and answers an empty list.
        assertTrue(pages[0].splitEveryX(1).isEmpty());
    }
}
