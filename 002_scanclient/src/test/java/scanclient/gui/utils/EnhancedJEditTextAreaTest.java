/*
 * Checks that the tab-to-spaces document filter expands an inserted tab to the next tab stop.
 */
package scanclient.gui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

class EnhancedJEditTextAreaTest
{
    @Test
    void aTabBecomesBlanks() throws Exception
    {
        PlainDocument doc = new PlainDocument();
        doc.setDocumentFilter(new EnhancedJEditTextArea.TabsToSpacesFilter(4));
        // With width 4, the tab after "a" at column 1 becomes 3 spaces, reaching column 4.
        doc.insertString(0, "a\tb", null);
        assertEquals("a   b", doc.getText(0, doc.getLength()));
    }
}
