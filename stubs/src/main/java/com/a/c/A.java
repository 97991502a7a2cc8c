// Stand-in for the helper com.a.c.A of the customised getdown build: the platform checks, handed on
// to the served getdown's own copy (com.a.c.r).
package com.a.c;

public final class A {
    /** True on Windows. */
    public static boolean a() {
        return r.a();
    }

    /** True on Mac OS. */
    public static boolean b() {
        return r.b();
    }
}
