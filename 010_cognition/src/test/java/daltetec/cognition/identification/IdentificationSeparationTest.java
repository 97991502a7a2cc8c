/*
 * Checks identification and separation against two document definitions. The invoice is built from
 * 2, 3 and a first and last page class; the letter from 1, -1 and a single first page class. The
 * fragment helper maps page indexes 0, 1, 2, ... to page class ids in order.
 */
package daltetec.cognition.identification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miriria.tc.model.object.PagePosition;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.CPage;

class IdentificationSeparationTest {

    /**
     * The 3 is the maximum page count checked below; a four-page fragment breaks it.
     */
    private final CDocument invoice = new CDocument(2, 3,
            new CPage("inv-first", PagePosition.First), new CPage("inv-last", PagePosition.Last));
    /**
     * The -1 upper value still lets a two-page fragment match the letter.
     */
    private final CDocument letter = new CDocument(1, -1, new CPage("letter", PagePosition.First));

    private static SortedMap<Integer, String> fragment(String... clsIds) {
        // A TreeMap keeps the page indexes in ascending order.
        SortedMap<Integer, String> map = new TreeMap<>();
        for (int i = 0; i < clsIds.length; i++) {
            map.put(i, clsIds[i]);
        }
        return map;
    }

    @Test
    void identifiesTheDocumentWhosePagesAndCountFit() {
        assertEquals(List.of(invoice), IdentificationEngine.getMatches(List.of(invoice, letter), fragment("inv-first", "other", "inv-last")));
        // four pages exceed the invoice's maximum of three
        assertFalse(IdentificationEngine.matches(invoice, fragment("inv-first", "other", "other", "inv-last")));
        assertTrue(IdentificationEngine.matches(letter, fragment("letter", "other")));
    }

    @Test
    void separatesAtFirstPagesAndAfterTerminatingPages() {
        List<String> pages = List.of("inv-first", "other", "inv-last", "stray", "letter", "other");
        // Trace: 0 "inv-first" starts the invoice, 2 "inv-last" ends it, so 3 "stray" opens a new
        // document, and 4 "letter" starts one at its first page. "other" at 1 and 5 continues the
        // current document, which gives 0, 3, 4.
        assertEquals(List.of(0, 3, 4), SeparationEngine.separate(pages, List.of(invoice, letter), null));
    }
}
