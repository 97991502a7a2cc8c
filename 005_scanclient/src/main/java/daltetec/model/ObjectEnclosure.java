/*
 * Bracket pairs that can wrap an object, each holding its opening and closing strings; NONE holds
 * two empty strings.
 */
package daltetec.model;

import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

public enum ObjectEnclosure {
    SQUARE_BRACKETS("[", "]"),
    CURLY_BRACKETS("{", "}"),
    PARENTHESES("(", ")"),
    NONE("", "");
    public static Translator translator = null;
    private final String start;
    private final String end;

    ObjectEnclosure(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    @Override
    public String toString() {
        if (translator != null) {
            var result = translator.enumToString(this);

            // A suffix is added only when both strings are non-empty, so SQUARE_BRACKETS shows as
            // its translated name plus " [..]" while NONE shows the name alone.
            if (!StringUtils.nullOrEmpty(start) & !StringUtils.nullOrEmpty(end)) {
                result = result + " " + start + ".." + end;
            }

            return result;
        } else {
            return super.toString();
        }
    }

    /**
     * Parses the pair written as start then end, so "[]" gives SQUARE_BRACKETS. Null gives null,
     * and any other text, including "" or "[ ]", gives NONE.
     */
    public static ObjectEnclosure valueOfObjectEnclosure(String value) {
        if (value == null) {
            return null;
        } else if (value.equals("[]")) {
            return SQUARE_BRACKETS;
        } else if (value.equals("{}")) {
            return CURLY_BRACKETS;
        } else if (value.equals("()")) {
            return PARENTHESES;
        } else {
            return NONE;
        }
    }

    public static void main(String[] args) {
        System.out.println(SQUARE_BRACKETS == SQUARE_BRACKETS);
    }
}
