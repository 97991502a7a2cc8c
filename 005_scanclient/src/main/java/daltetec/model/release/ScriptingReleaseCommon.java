package daltetec.model.release;

import java.util.Arrays;

/**
 * Common structures, constants and routine(s) for the ScriptingRelease
 * destination/handler
 */
public class ScriptingReleaseCommon {
    /**
     * name of the Handlers class (this is a handler implementation)
     */
    public static final String HANDLER_CLASS_NAME =
            "scanserver.released.dests.ScriptingRelease";

    // ** Param Names/Constants **
    /**
     * name of the init param holding the configuration script
     */
    public static final String PARAM_SCRIPT_INIT = "ScriptInit";
    /**
     * name of the param holding the export script
     */
    public static final String PARAM_SCRIPT_RELEASE = "ScriptRelease";

    public static final String METHOD_CONFIGURE = "configure";

    public static final String METHOD_CONC_THREADS = "getMaxConcurrentThreads";

    public static final String METHOD_START = "start";

    public static final String METHOD_RELEASE = "release";

    public static final String METHOD_STOP = "stop";

    /**
     * create release destination for ScriptingRelease handler
     *
     * @return a ReleaseDestination object initialized with all fields to run
     * a ScriptingRelease handler.
     */
    public static ReleaseDestination createScriptingReleaseDestination() {
        ReleaseDestination result = new ReleaseDestination("Scripting Export",
                HANDLER_CLASS_NAME);
        result.setDescription("Run an Export Destination via Javascript");
        result.setConfigurationHelperClass(
                "scanclient.gui.release.ReleaseScriptingSetupPanel");
        // The init script is not overridable, so getDefs(ReleaseConfiguration) takes the
        // destination's def for it, while the configuration's export script is used. Arrays.asList
        // is fixed-size, so appending to this list throws UnsupportedOperationException unless
        // setParameters copies it.
        result.setParameters(Arrays.asList(
                new ReleaseParam(PARAM_SCRIPT_INIT,
                        "Configuration Script", null/*value*/,
                        true/*required*/, true/*init*/,
                        /*password*/ false, false/*overridable*/ ),
                new ReleaseParam(PARAM_SCRIPT_RELEASE,
                        "Export Script", null/*value*/,
                        true/*required*/, false/*init*/,
                        /*password*/ false, true/*overridable*/ )));
        // Both values start as null; neither param is a password, so nothing is encrypted.
        return result;
    }
}
