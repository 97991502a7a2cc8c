/*
 * Tests the fuzzy pattern matcher TreMatcher. It covers extracting a group from misread text,
 * finding the best match under a cost limit, refusing low-confidence matches and invalid patterns,
 * and stepping through several exact matches of one text.
 */
package daltetec.tre;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TreMatcherTest {

    @Test
    void fuzzyPatternFindsMisreadTextAndExtractsGroups() {
        // "Invoize" still fits Inv[a-z]+, and the replacement $1 returns group 1, which is 4711.
        assertEquals("4711", TreMatcher.extract("Inv[a-z]+ ([0-9]+)", "Invoize 4711", "$1", true, 0.5f));
        TreMatcher.TreMatch m = TreMatcher.fromCache("Invoice").getBestMatch("Total Invoize 12",
                new TreMatcher.CostParams().setMax_cost(3));
        assertEquals("Invoize", m.getText());
        assertEquals(1, m.getSubstitutions());
        // One substitution (c read as z) over the 7 characters of "Invoice" gives a confidence of
        // 1 - 1/7.
        assertEquals(1 - 1.0 / 7, m.getConfidence(), 1e-9);
    }

    @Test
    void matchesBelowTheConfidenceAndBadPatternsAreRefused() {
        // "Involved" needs more than one edit to become "Invoice". Even a single edit in seven
        // characters would give only about 0.86, which is below 0.9, so null is returned.
        assertNull(TreMatcher.extract("Invoice", "Involved", "", false, 0.9f));
        assertThrows(TRE.TREException.class, () -> new TreMatcher("(unclosed"));
    }

    @Test
    void laterMatchesKeepTheAnchorsOfTheWholeText() {
        // A maximum cost of 0 allows exact matches only. Each later match must still see the start
        // and end of the whole text: ^ab matches only at position 0, and c$ matches the final c.
        assertEquals(List.of("ab"), matchTexts("^ab", "abab"));
        assertEquals(List.of("b", "b", "c"), matchTexts("b|c$", "bbc"));
    }

    private static List<String> matchTexts(String pattern, String text) {
        List<String> found = new ArrayList<>();
        TreMatcher.fromCache(pattern).matches(text, new TreMatcher.CostParams().setMax_cost(0))
                .forEachRemaining(m -> found.add(m.getText()));
        return found;
    }
}
