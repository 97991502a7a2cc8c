/*
 * Round-trips the values and review flags of a document field through their storage strings. A
 * single value is stored as plain text; several values are stored as a string-array XML string
 * that a fresh field instance reloads unchanged.
 */
package scanclient.script.run;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import scanclient.model.Document;
import scanclient.model.index.Field;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;

class TCFieldRTTest
{
    @Test
    void rowsLoadedFromStorageAreEditedAndStoredInTheSameForm()
    {
        Document doc = new Document();
        TCFieldRT<Document> f = new TCFieldRT<>(doc, new Field(), new TCContext.TCRWContext(doc, RuntimeEnv.client));

        f.loadValues("one");
        assertEquals("one", f.getText());
        assertEquals("one", f.getValueForStorage());

        // Setting index 2 on a one-value field fills the gap at index 1 with an empty string.
        f.setValueAt(2, "three");
        assertArrayEquals(new String[] { "one", "", "three" }, f.getValues());
        String stored = f.getValueForStorage();
        assertTrue(stored.startsWith("<string-array"));

        TCFieldRT<Document> g = new TCFieldRT<>(doc, new Field(), new TCContext.TCRWContext(doc, RuntimeEnv.client));
        g.loadValues(stored);
        assertEquals(3, g.getValueCount());
        assertEquals("three", g.getValueAt(2));
        // Reading past the last value answers an empty string rather than failing.
        assertEquals("", g.getValueAt(7));

        g.setReviewAt(1, true);
        TCFieldRT<Document> h = new TCFieldRT<>(doc, new Field(), new TCContext.TCRWContext(doc, RuntimeEnv.client));
        // Review flags have their own storage string, loaded apart from the values.
        h.loadReview(g.getReviewForStorage());
        assertFalse(h.getReviewAt(0));
        assertTrue(h.getReviewAt(1));
        // A null storage value leaves the field with no values.
        h.loadValues(null);
        assertEquals(0, h.getValueCount());
    }

    @Test
    void commitValueOfAPlainFieldIsItsText()
    {
        Document doc = new Document();
        TCFieldRT<Document> f = new TCFieldRT<>(doc, new Field(), new TCContext.TCRWContext(doc, RuntimeEnv.client));
        f.loadValues("4711");
        assertEquals("4711", f.getCommitValue(false));
        assertEquals("4711", f.getCommitValue(true));
    }
}
