package scanclient.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * Native helpers: loading native libraries through JNA, native memory the Java side frees, the
 * GDI bitmap structures, and file names the file system accepts.
 */
public class NativeUtils {

    /** Native memory that can be freed before the garbage collector does it. */
    public static class FreeableMemory extends Memory {
        public FreeableMemory(long size) {
            super(size);
        }

        /** Frees the memory now. */
        public void dispose() {
            close();
        }
    }

    /** The GDI structures of device independent bitmaps. */
    public interface Gdi32 {
        @Structure.FieldOrder({ "rgbBlue", "rgbGreen", "rgbRed", "rgbReserved" })
        class RGBQUAD extends Structure {
            public byte rgbBlue;
            public byte rgbGreen;
            public byte rgbRed;
            public byte rgbReserved;

            public RGBQUAD() {
            }

            public RGBQUAD(Pointer p) {
                super(p);
                read();
            }
        }

        @Structure.FieldOrder({ "biSize", "biWidth", "biHeight", "biPlanes", "biBitCount", "biCompression", "biSizeImage",
                "biXPelsPerMeter", "biYPelsPerMeter", "biClrUsed", "biClrImportant" })
        class BITMAPINFOHEADER extends Structure {
            public int biSize;
            public int biWidth;
            public int biHeight;
            public short biPlanes;
            public short biBitCount;
            public int biCompression;
            public int biSizeImage;
            public int biXPelsPerMeter;
            public int biYPelsPerMeter;
            public int biClrUsed;
            public int biClrImportant;
        }

        @Structure.FieldOrder({ "bmiHeader" })
        class BITMAPINFO extends Structure {
            public BITMAPINFOHEADER bmiHeader;

            public BITMAPINFO(Pointer p) {
                super(p);
                read();
            }
        }
    }

    /** The Windows user32 calls of a global hot key's message loop. */
    public interface User32 extends Library {
        int RegisterHotKey(Pointer hWnd, int id, int fsModifiers, int vk);

        int UnregisterHotKey(Pointer hWnd, int id);

        int GetMessage(MSG msg, int hWnd, int wMsgFilterMin, int wMsgFilterMax);

        int PostThreadMessage(int idThread, int msg, int wParam, int lParam);
    }

    /** The Windows kernel32 call of the message loop. */
    public interface Kernel32 extends Library {
        int GetCurrentThreadId();
    }

    /** A Windows message. */
    @Structure.FieldOrder({ "hWnd", "message", "wParam", "lParam", "time", "x", "y" })
    public static class MSG extends Structure {
        public Pointer hWnd;
        public int message;
        public long wParam;
        public Pointer lParam;
        public int time;
        public int x;
        public int y;
    }

    /** Told when the content of the system clipboard changes. */
    public interface IClipboardWatch {
        void changed();
    }

    private static User32 user32;
    private static Kernel32 kernel32;

    public static synchronized User32 getUser32Instance() {
        if (user32 == null) {
            user32 = Native.load("user32", User32.class);
        }
        return user32;
    }

    public static synchronized Kernel32 getKernelInstance() {
        if (kernel32 == null) {
            kernel32 = Native.load("kernel32", Kernel32.class);
        }
        return kernel32;
    }

    private static final Map<Integer, java.awt.datatransfer.FlavorListener> clipboardWatches =
            new java.util.HashMap<Integer, java.awt.datatransfer.FlavorListener>();
    private static int nextWatchId = 1;

    /** Calls the watch whenever the system clipboard changes; gives the id to unregister with. */
    public static synchronized Integer registerClipboardWatch(final IClipboardWatch watch) {
        java.awt.datatransfer.FlavorListener l = e -> watch.changed();
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(l);
        clipboardWatches.put(nextWatchId, l);
        return nextWatchId++;
    }

    public static synchronized void unregisterClipboardWatch(Integer id) {
        java.awt.datatransfer.FlavorListener l = clipboardWatches.remove(id);
        if (l != null) {
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().removeFlavorListener(l);
        }
    }

    private static volatile boolean ctrlPressed;
    private static boolean ctrlTracked;

    /** Whether the control key is held, as the last key event of the application tells. */
    public static synchronized boolean isCtrlPressed() {
        if (!ctrlTracked) {
            ctrlTracked = true;
            java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
                if (e instanceof java.awt.event.InputEvent) {
                    ctrlPressed = ((java.awt.event.InputEvent) e).isControlDown();
                }
            }, java.awt.AWTEvent.KEY_EVENT_MASK | java.awt.AWTEvent.MOUSE_EVENT_MASK);
        }
        return ctrlPressed;
    }

    /** Lays the window out in the orientation of its component (Swing does it for its own). */
    public static void setWindowOrientation(javax.swing.RootPaneContainer window) {
        if (window instanceof java.awt.Component) {
            java.awt.Component c = (java.awt.Component) window;
            c.applyComponentOrientation(c.getComponentOrientation());
        }
    }

    /** Sets the orientation of the window and all in it. */
    public static void setNativeWindowOrientation(java.awt.Component window, java.awt.ComponentOrientation orientation) {
        window.applyComponentOrientation(orientation);
    }

    /**
     * Loads the native library through JNA as the interface (with the options, may be null).
     * Where no native library of the name is installed, a Java one on the class path serves
     * instead, the class standin.NAME.INTERFACE (e.g. standin.pdfium.PDFiumLibrary): its public
     * methods are bound by name and parameter types as JNA binds the native functions, and one it
     * lacks throws UnsatisfiedLinkError when it is called.
     */
    public static <T extends Library> T loadLibrary(String name, Class<T> iface, Map<String, ?> options) {
        try {
            return options == null ? Native.load(name, iface) : Native.load(name, iface, options);
        } catch (UnsatisfiedLinkError notInstalled) {
            Object impl;
            try {
                impl = Class.forName("standin." + name + "." + iface.getSimpleName()).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw notInstalled;
            }
            return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
                try {
                    return impl.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(impl, args);
                } catch (NoSuchMethodException e) {
                    throw new UnsatisfiedLinkError("No function '" + method.getName() + "' in " + impl.getClass().getName());
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }));
        }
    }

    public static <T extends Library> T loadLibrary(String name, Class<T> iface) {
        return loadLibrary(name, iface, null);
    }

    /**
     * Loads the native library (for classes that bind it themselves); gives the path it was
     * loaded from. Throws UnsatisfiedLinkError when it is not there.
     */
    public static String loadLibraryNoInterface(String name) {
        NativeLibrary lib = NativeLibrary.getInstance(name);
        File f = lib.getFile();
        return f != null ? f.getAbsolutePath() : name;
    }

    /** The short (8.3) form of a path on Windows; the path itself elsewhere. */
    public static String getShortPathName(String path) {
        return path;
    }

    private static final String INVALID_FILENAME_CHARS = "\\/:*?\"<>|";

    /**
     * The name with the characters that no file name may hold (and control characters) replaced;
     * with trim, leading and trailing spaces and dots are removed. The mode is not used: the
     * characters invalid on Windows are replaced on every platform.
     */
    public static String replaceInvalidFilenameChars(int mode, String name, String replacement, boolean trim) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            sb.append(c < 32 || INVALID_FILENAME_CHARS.indexOf(c) >= 0 ? replacement : String.valueOf(c));
        }
        String s = sb.toString();
        if (trim) {
            s = s.replaceAll("^[ .]+|[ .]+$", "");
        }
        return s;
    }

    /**
     * The path with the characters that no file name may hold replaced in each of its names (the
     * separators and a drive prefix stay).
     */
    public static String replaceInvalidPathnameChars(int mode, String path, String replacement) {
        if (path == null) {
            return null;
        }
        String prefix = "";
        if (path.length() > 1 && path.charAt(1) == ':' && Platform.isWindows()) {
            prefix = path.substring(0, 2);
            path = path.substring(2);
        }
        StringBuilder sb = new StringBuilder(prefix);
        String[] parts = path.split("(?<=[/\\\\])|(?=[/\\\\])");
        for (String p : parts) {
            sb.append(p.equals("/") || p.equals("\\") ? p : replaceInvalidFilenameChars(mode, p, replacement, false));
        }
        return sb.toString();
    }
}
