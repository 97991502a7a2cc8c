// Stand-in for the helper com.a.a.a_2 (message keys and arguments) of the customised getdown build;
// its package name is taken by a class in the served getdown, so it stands here. A message argument
// that starts with '~' is plain text rather than a key; '\' escapes a '|' inside an argument.
package standin.getdown.msg;

public final class a_2 {
    /** True when the argument is plain text, not a message key. */
    public static boolean a(String text) {
        return text.startsWith("~");
    }

    /** The plain text of an argument, without its mark. */
    public static String b(String text) {
        return a(text) ? text.substring(1) : text;
    }

    /** Makes a message text safe for MessageFormat: single quotes are doubled. */
    public static String c(String text) {
        return text.replace("'", "''");
    }

    /** Removes the escapes from an argument. */
    public static String d(String text) {
        return text.replace("\\|", "|");
    }
}
