/*
 * Builds a batch of two documents, one holding two pages and the other one page. It checks that
 * page neighbours run on from the last page of one document to the first page of the next, and are
 * null at either end of the batch and for a page with no parent.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** The next and previous page of the image toolbar: across documents, within one batch. */
class SiblingLevelTest
{
    @Test
    void pagesFollowEachOtherAcrossDocumentsAndStopAtTheBatchEnds()
    {
        Batch batch = new Batch();
        Document a = new Document();
        Document b = new Document();
        Page p1 = new Page(), p2 = new Page(), q1 = new Page();
        batch.add(a);
        batch.add(b);
        a.add(p1);
        a.add(p2);
        b.add(q1);

        assertSame(p2, p1.getNextSiblingLevel());
        assertSame(q1, p2.getNextSiblingLevel());
        assertSame(p2, q1.getPreviousSiblingLevel());
        assertNull(q1.getNextSiblingLevel());
        assertNull(p1.getPreviousSiblingLevel());
        // Documents find their neighbour within the batch in the same way.
        assertSame(b, a.getNextSiblingLevel());
        assertNull(new Page().getNextSiblingLevel());
    }
}
