// Plain stand-in for jni4net's Bridge, which loads .NET assemblies into the JVM (used for the Skilja
// classification engine). No .NET runtime is part of this build: init fails, so callers find the
// engine unavailable.
package net.sf.jni4net;

import java.io.File;

public final class Bridge {
    private static boolean verbose;

    private Bridge() {
    }

    public static void setVerbose(boolean value) {
        verbose = value;
    }

    public static boolean isRegistered() {
        return false;
    }

    public static void init(File libRoot) {
        throw new system.Exception("No .NET runtime bridge in this build (jni4net stand-in)" + (verbose ? ": " + libRoot : ""));
    }

    public static void LoadAndRegisterAssemblyFrom(File assembly) {
        throw new system.Exception("No .NET runtime bridge in this build (jni4net stand-in)");
    }
}
