// Stand-in for the customised getdown build's GetdownAppletConfig.getAppRootDir, which the served
// getdown lacks: the folder under the user's home that holds installed applications.
package standin.getdown;

import com.samskivert.util.RunAnywhere;

import java.io.File;

public class GetdownAppletConfig {
    /** The application root folder, relative to the user's home, for this platform. */
    public static String getAppRootDir() {
        if (RunAnywhere.isWindows()) {
            return "Application Data";
        }
        if (RunAnywhere.isMacOS()) {
            return "Library" + File.separator + "Application Support";
        }
        return ".getdown";
    }
}
