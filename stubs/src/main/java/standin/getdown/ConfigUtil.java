// Stand-in for the command line parsing of the customised getdown build's ConfigUtil, which the
// served getdown lacks.
package standin.getdown;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigUtil {
    /**
     * Reads "key=value" arguments into a map, in their order; an argument without '=' (a flag such
     * as "-Xmx256m") is kept as a key with a null value.
     */
    public static Map<String, String> parseCmdLineArgs(String[] args) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) {
                params.put(arg, null);
            } else {
                params.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        return params;
    }
}
