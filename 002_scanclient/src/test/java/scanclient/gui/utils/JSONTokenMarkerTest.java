/*
 * Tests the JSON token marker on one line, checking that the token lengths add up to the line and
 * what each token type covers.
 */
package scanclient.gui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

import org.junit.jupiter.api.Test;
import org.syntax.jedit.tokenmarker.Token;

class JSONTokenMarkerTest
{
    @Test
    void namesStringsValuesAndPunctuationGetTheirOwnTokens()
    {
        // The line covers an escaped quote inside a name, a signed number with an exponent, and
        // the literal true.
        String line = "{\"a\\\"b\" : \"x\", \"n\": -1.5e3, \"t\":true}";
        JSONTokenMarker m = new JSONTokenMarker();
        m.insertLines(0, 1);
        List<String> got = new ArrayList<>();
        int pos = 0;
        for (Token t = m.markTokens(new Segment(line.toCharArray(), 0, line.length()), 0); t != null && t.id != Token.END; t = t.next) {
            // NULL tokens such as whitespace are not recorded, but their length still advances
            // pos.
            if (t.id != Token.NULL)
                got.add(t.id + ":" + line.substring(pos, pos + t.length));
            pos += t.length;
        }
        // The token lengths must add up to the whole line, with no gap or overlap.
        assertEquals(line.length(), pos);
        assertEquals(List.of(Token.OPERATOR + ":{", Token.LABEL + ":\"a\\\"b\"", Token.OPERATOR + "::",
                Token.LITERAL1 + ":\"x\"", Token.OPERATOR + ":,", Token.LABEL + ":\"n\"", Token.OPERATOR + "::",
                Token.KEYWORD1 + ":-1.5e3", Token.OPERATOR + ":,", Token.LABEL + ":\"t\"", Token.OPERATOR + "::",
                Token.KEYWORD1 + ":true", Token.OPERATOR + ":}"), got);
    }
}
