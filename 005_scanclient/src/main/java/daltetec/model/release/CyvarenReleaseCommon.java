/*
 * Names of the configuration parameters for the Cyvaren release destination, which holds the URL,
 * credentials and an interop settings override.
 */
package daltetec.model.release;

public class CyvarenReleaseCommon {
	public static final String PARAM_URL = "CyvarenUrl";
	public static final String PARAM_USERNAME = "CyvarenUsername";
	public static final String PARAM_PASSWORD = "CyvarenPassword";

	public static final String PARAM_SETTINGS_OVERRIDE = "CyvarenInteropOverride";
}
