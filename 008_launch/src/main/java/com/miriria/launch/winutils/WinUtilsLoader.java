/*
 * Loads the native Windows helper library that matches the JVM's architecture. loadWinUtilsDll
 * copies the bundled DLL to a temporary file, loads it by absolute path and then sweeps older
 * copies, or loads by name when the resource is missing. prepareNativeDll instead extracts a
 * resource into a fresh directory and puts that directory first on java.library.path. Loading has
 * to happen before any winutils native call.
 */
package com.miriria.launch.winutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class WinUtilsLoader {

    public static void loadWinUtilsDll() {
        InputStream in = null;
        OutputStream out = null;
        final String bits = System.getProperty("os.arch");
        final String dllName;
        // Values such as "amd64" end in 64 and pick the x86-64 build, while "x86" picks the 32-bit
        // one.
        if (bits.endsWith("64")) {
            dllName = "winutilsjni-x86-64";
        } else {
            dllName = "winutilsjni-x86";
        }
        try {
            in = WinUtilsLoader.class.getResourceAsStream("/" + dllName + ".dll");

            if (in == null) {
                System.err.println(dllName + ", could not be found in classpath. Will try to load it anyway (Applet mode)");
                // loadLibrary searches java.library.path and throws UnsatisfiedLinkError, not
                // IOException, when nothing is found.
                System.loadLibrary(dllName);
            } else {
                File fileOut = File.createTempFile("itw", ".dll");
                out = new FileOutputStream(fileOut);

                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // Both streams are closed before loading so that every byte is on disk and the
                // file is not held open.
                out.close();
                in.close();
                System.load(fileOut.getAbsolutePath());
                fileOut.delete();
                // A loaded DLL stays locked on Windows, so copies left by earlier runs are removed here.
                deleteStaleDlls(fileOut.getParentFile());
            }
        } catch (IOException ex) {
        } finally {
            // Either stream may still be null, since the loadLibrary branch never opens out, and
            // the broad catch absorbs that NullPointerException.
            try {
                in.close();
            } catch (Exception ignore) {
            }
            try {
                out.close();
            } catch (Exception ignore) {
            }
        }
    }

    private static void deleteStaleDlls(File dir) {
        // dir is null when the file has no parent, and listFiles returns null when it cannot list
        // the directory; both end the sweep.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // only the names File.createTempFile gives above: "itw", a number, ".dll"
            if (f.getName().matches("itw\\d+\\.dll")) {
                // delete fails quietly on a file that is still loaded, including the copy just
                // loaded, which is left for a later run.
                f.delete();
            }
        }
    }

    static void prepareNativeDll(String dllFileOnClasspath, String tempFilename) throws Exception {
        File tempDir = new File(System.getProperty("java.io.tmpdir"));

        File libCache = new File(tempDir, "it-" + System.currentTimeMillis() + "-" + Double.toString(Math.random()));
        libCache.mkdir();
        InputStream nativeDll = WinUtilsLoader.class.getResourceAsStream(dllFileOnClasspath);
        File tempNtvFile = new File(libCache, tempFilename + ".dll");
        OutputStream os = new FileOutputStream(tempNtvFile);
        byte[] buf = new byte[8192];
        int len;
        while ((len = nativeDll.read(buf)) > 0) {
            os.write(buf, 0, len);
        }
        os.close();
        nativeDll.close();

        String libraryPath = System.getProperty("java.library.path");
        // ";" is the Windows path separator, and placing the new directory first makes it searched
        // before the existing entries.
        String newLibraryPath = libCache.getAbsolutePath() + ";" + libraryPath;

        System.out.println(newLibraryPath);

        System.setProperty("java.library.path", newLibraryPath);
        // Nulling ClassLoader's private cached copy of the parsed path makes it reread
        // java.library.path on the next library lookup.
        Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
        fieldSysPath.setAccessible(true);
        fieldSysPath.set(null, null);
        // Deletions on exit run in reverse order of registration, so the file goes before its
        // directory, which must be empty to be removed.
        tempNtvFile.deleteOnExit();
        libCache.deleteOnExit();
    }
}
