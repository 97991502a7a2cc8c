package scanclient.gui.utils;

import javax.swing.text.Segment;

import org.syntax.jedit.tokenmarker.Token;
import org.syntax.jedit.tokenmarker.TokenMarker;

/**
 * JSON syntax colouring for the jEdit text area: member names (strings before a colon) as labels,
 * other strings as literals, numbers, true, false and null as keywords, braces and brackets as
 * operators. A JSON string ends on its line, so each line starts afresh.
 */
public class JSONTokenMarker extends TokenMarker
{
	@Override
	protected byte markTokensImpl(byte token, Segment line, int lineIndex)
	{
		char[] a = line.array;
		int end = line.offset + line.count;
		int start = line.offset;
		int i = start;
		while (i < end) {
			char c = a[i];
			if (c == '"') {
				int j = i + 1;
				while (j < end && a[j] != '"') {
					j += a[j] == '\\' ? 2 : 1;
				}
				j = Math.min(j + 1, end);
				int k = j;
				while (k < end && Character.isWhitespace(a[k])) {
					k++;
				}
				start = flush(start, i);
				addToken(j - i, k < end && a[k] == ':' ? Token.LABEL : Token.LITERAL1);
				start = i = j;
			} else if (c == '-' || Character.isLetterOrDigit(c)) {
				int j = i;
				while (j < end && (Character.isLetterOrDigit(a[j]) || a[j] == '.' || a[j] == '-' || a[j] == '+')) {
					j++;
				}
				start = flush(start, i);
				addToken(j - i, Token.KEYWORD1);
				start = i = j;
			} else if ("{}[]:,".indexOf(c) >= 0) {
				start = flush(start, i);
				addToken(1, Token.OPERATOR);
				start = ++i;
			} else {
				i++;
			}
		}
		flush(start, end);
		return Token.NULL;
	}

	private int flush(int start, int pos)
	{
		if (pos > start) {
			addToken(pos - start, Token.NULL);
		}
		return pos;
	}
}
