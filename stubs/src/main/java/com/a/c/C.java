// Stand-in for the helper com.a.c.C of the customised getdown build: the string helpers, handed on
// to the served getdown's own copy (com.a.c.s).
package com.a.c;

public final class C {
    /** True when the text is null or holds only white space. */
    public static boolean a(String text) {
        return s.a(text);
    }

    /** Joins the parts with the separator between them. */
    public static String a(Object[] parts, String separator) {
        return s.a(parts, separator);
    }

    /** Splits the text at each occurrence of the separator. */
    public static String[] a(String text, String separator) {
        return s.a(text, separator);
    }

    /** Readable form of an array of values, for a message. */
    public static String a(Object[] values) {
        return s.a((Object) values);
    }
}
