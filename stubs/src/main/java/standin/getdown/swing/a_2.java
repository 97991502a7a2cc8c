// Stand-in for the helper com.a.b.b.a_2 (window helpers) of the customised getdown build; its
// package name is taken by a class in the served getdown, so it stands here.
package standin.getdown.swing;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.util.List;

public final class a_2 {
    /** Gives the frame its icons, in several sizes. */
    public static void a(Frame frame, List<? extends Image> icons) {
        frame.setIconImages(icons);
    }

    /** Centres the window on the screen. */
    public static void a(Window window) {
        window.setLocationRelativeTo(null);
    }
}
