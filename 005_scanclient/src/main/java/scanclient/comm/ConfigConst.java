package scanclient.comm;

import com.miriria.gui.GuiPermission;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JApplet;

import org.apache.log4j.Logger;

/**
 * Static class containing system wide properties (configuration) names and values.
 */
public class ConfigConst
{
    private static Logger _LOG = null;
    public static String VERSION_MAJOR = "6";
    public static String VERSION_MINOR = "0";
    public static String VERSION_PATCH = "17";
    /**
     * Evaluated once at class load. Later changes to the three parts do not update it. With the
     * values here it is "6.0.17".
     */
    public static String VERSION = VERSION_MAJOR + "." + VERSION_MINOR + "." + VERSION_PATCH;
    public static String DBVERSION = "3.71.3";
    public static String[] SVC_HTML_WEB_API_VERSIONS = {"LATEST", "6.0.17"};
    public static String CL_HTML_WEB_API_VERSION = "6.0.17";
    /**
     * Added to the major number by adjustStandaloneVersion, e.g. 6 + (-3) = 3.
     */
    public static final int STANDALONE_MAJOR_VERSION_OFFSET = -3;
    public static final String CLIENT_STORE_GLOBAL_PREFIX = "global:";
    /**
     * Evaluates to "global:conf:script".
     */
    public static final String CLIENT_STORE_SCRIPT_KEY = CLIENT_STORE_GLOBAL_PREFIX + "conf:script";
    public static final String CLIENT_STORE_USER_PREFIX = "user:";
    /**
     * Evaluates to "user:batch_filter".
     */
    public static final String CLIENT_STORE_USER_BATCH_FILTER = CLIENT_STORE_USER_PREFIX + "batch_filter";

    public static final String DEF_APP_DIR = ".scanclient";

    /**
     * Bundles domains used for client/server properties/collections sync.
     */
    public static enum PersistentDomain
    {
        fieldtypes,
        folderclasses, documentclasses, batchclasses,
        recognitionprofiles, datasources, releaseDestinations, scanprofiles,
        permissions,
        groups
    };

    public static final String SEP = System.getProperty("file.separator");
    public static final String STANDALONE = "com.miriria.standalone";

    //
    // ==========================================================================
    // System properties
    // ==========================================================================
    //
    
    public static final String SYSTEM_PROP_PREFIX = "miriria_";
    /**
     * Applet parameters are tried with this prefix before the plain name, and the prefix is
     * stripped from URL query parameter names.
     */
    public static final String DEPRECATED_ITTC_PROP_PREFIX = "ittc_";
    public static final String PERM_REVOCATION_PREFIX = "revoke_";

    public static final String SRV_CLIENT_PARAM_PREFIX = "scanapp.client.";
    public static final String SRV_HTML_CLIENT_PARAM_SUFFIX = "html.";
    /**
     * Evaluates to "scanapp.client.html.".
     */
    public static final String SRV_HTML_CLIENT_PARAM_PREFIX = SRV_CLIENT_PARAM_PREFIX + SRV_HTML_CLIENT_PARAM_SUFFIX;

    public static final String PROP_APP_DIR       = "app_dir";
    public static final String PROP_SPOOL_DIR     = "spool_dir";
    public static final String PROP_DISABLE_OOP_HANDLING = "disable_oop_handling";
    public static final String PROP_DISABLE_R2L_TITLE_FIX = "disable_r2l_title_fix";
    public static final String PROP_THEME = "theme";
    public static final String PROP_THEME_COLOR = "color";

    public static final String PROP_BRAND_LOGO_FILE = "brand_logo_file";
    public static final String PROP_BRAND_LOGO_COLORIZE = "brand_logo_colorize";
    public static final String PROP_FONT = "font";
    public static final String PROP_FONT_SIZE = "font_size";
    public static final String PROP_RUBBERSTAMPS_TEXT = "rubberstamps_text";
    public static final String PROP_RUBBERSTAMPS_ARCHIVE_PATH = "rubberstamps_path";
    public static final String PROP_CREATE_SHORTCUT = "create_shortcut";
    public static final String PROP_FULL_SIZE_PREVIEW = "full_size_preview";
    public static final String PROP_NUANCE_ARCHIVE_PATH = "nuance_archive_path";
    public static final String PROP_USE_NOCOOKIESMANAGER = "use.nocookies.manager";

    public static final String PROP_DEBUG_DUMP_IMAGES_PATH = "dump_images_path";
    public static final String PROP_DEBUG_VISUAL_PREPROCESSING = "visual_preprocessing";
    public static final String PROP_DEBUG_FEATURE_PREPROCESSING = "feature_preprocessing";

    public static final String PROP_ITLAUNCH_APPBASE = "itlaunch_appbase";
    public static final String PROP_ITLAUNCH_APPID = "itlaunch_appid";
    public static final String PROP_ITLAUNCH_APPDIR = "itlaunch_appdir";

    public static final String PROP_JS_USE_NATIVE_DATES = "js_use_native_dates";

    public static final String PROP_AUTHENTICATION_PAYLOAD = "authentication_payload";

    //
    // ==========================================================================
    // Java applet startup properties
    // ==========================================================================
    //

    public static final String PROP_DEFAULT_SERVER      = "default_server";
    public static final String PROP_DEFAULT_USERNAME    = "default_username";
    public static final String PROP_HASH_PASSWORD       = "hash_password";
    public static final String PROP_COOKIE_NAME         = "cookie_name";
    public static final String PROP_LOGIN_HELPER        = "login_helper";
    public static final String PROP_SERVER              = "server";
    public static final String PROP_EXITURL             = "exiturl";
    public static final String PROP_KIOSK_MODE          = "kiosk_mode";
    public static final String PROP_SHOW_ERROR_DETAILS  = "show_error_details";
    public static final String PROP_NUANCE_AVAILABLE    = "nuance_available";
    public static final String PROP_MAX_FAILED_COMM_ATTEMPTS = "max_failed_communication_attempts";
    public static final String PROP_INACTIVITY_TIMEOUT  = "inactivity_timeout";
    public static final String PROP_MAX_ANNOTATION_IMAGE_FILE_SIZE_KB = "max_ann_img_size_kb"; // limit for annotation image size in kilobytes
    public static final String PROP_MAX_ANNOTATION_IMAGE_SIDE_LENGTH_PX  = "max_ann_img_side"; // limit for annotation image side length in pixels
    public static final String PROP_DEFAULT_PAGE_DPI = "default_page_dpi";
    public static final String PROP_INDEXING_EVAL_FIELD_VALUES = "indexing_evaluate_field_values";
    public static final String PROP_BATCH_AUDIT = "batch_audit";
    public static final String PROP_MAX_JOB_IMAGE_EDGE = "max_job_image_edge";


    public static final String PROP_PERSIST_BATCH_FILTER = "persist_batch_filter";
    public static final String PROP_USE_RELATIVE_PAGE_COORDINATES_AND_POINT_SIZE = "use_relative_page_coordinates_and_point_size";
    public static final String PROP_USE_CHECK_SCANNING = "use_check_scanning";
    public static final String PROP_RANGER_CONFIG = "ranger_config";


    public static final String PROP_DEBUGFRAME = "debug_frame";
    public static final String PROP_LOGGING_CONF = "logging_conf_url";
    public static final String PROP_VALIDATE_XML = "validate_xml";

    public static final String PROP_LIC_SRVURL  = "license_srv"; // license server URL
    public static final String PROP_LIC_USER    = "license_user";
    public static final String PROP_LIC_DEPT    = "license_dept";
    public static final String PROP_LIC_CUSTOM1 = "license_custom1"; // custom license param 1
    public static final String PROP_LIC_CUSTOM2 = "license_custom2"; // custom license param 2
    public static final String PROP_LIC_CUSTOM3 = "license_custom3"; // custom license param 3

    public static final String PROP_VIEWER_ONLY = "viewer_only";

    public static final String PROP_OBFUSCATE_IMAGES = "obfuscate_images";
    public static final String PROP_ENCRYPT_IMAGES = "encrypt_images";

    public static final String PROP_LIC_ALT_SRVURL  = "license_alt_srv";

    /**
     * The value already begins with "ittc_". Looked up through getProperty it becomes
     * "miriria_ittc_no_license".
     */
    public static final String PROP_LIC_DEV     = "ittc_no_license";

    public static final String PROP_DISABLE_ADF_DETECTION_FOR_OOP = "disable_adf_detection_for_oop";
    public static final String PROP_SCAN_FROM_FLATBED_IF_ADF_IS_OOP = "scan_from_flatbed_if_adf_is_oop";
    public static final String PROP_USE_CCT = "use_cct";
    public static final String PROP_REQUIRE_CCT_ON_STARTUP = "require_cct_on_startup";
    public static final String PROP_INITIAL_CCT_DETECT_DELAY_MS = "initial_cct_detect_delay_ms";
    public static final String PROP_PROMPT_FOR_CCT_DOWNLOAD = "prompt_for_cct_download";
    public static final String PROP_CCT_URL = "cct_url";
    public static final String PROP_REUSE_CCT_SESSION = "reuse_cct_session";

    public static final String PROP_MAX_CONCURRENT_SERVER_OPS = "max_concurrent_server_ops";

    public static final String PROP_LOG_TO_SERVER = "log_to_server";
    public static final String PROP_LOG_TO_SERVER_CONTEXT_ID = "log_to_server_context_id";

    public static final String PROP_THEME_CONFIG_BASE_COLOR = "theme_config_base_color";
    public static final String PROP_THEME_CONFIG_ACCENT_COLOR = "theme_config_accent_color";
    public static final String PROP_CUSTOM_LOGO = "custom_logo";
    public static final String PROP_SUPPORTS_SEARCH = "supports_search";

    public static final String PROP_RENDCACHE_SIZE_MB = "rendcache_size_mb";
    public static final String PROP_CCTCACHE_SIZE_MB = "cctcache_size_mb";

    public static final String PROP_SHOW_STACK_TRACES = "show_stack_traces";

    
    //
    // list of all deprecated system properties mapped to new ones.
    //

    static final String[][] deprecatedSystemPropsArr = new String[][]
    {
        {"app.dir", "miriria_app_dir"},
        {"spool.dir", "miriria_spool_dir"},
        {"disableOOPHandling", "miriria_disable_oop_handling"},
        {"default.server", "miriria_default_server"},
        {"default.username", "miriria_default_username"},
        {"scanapp.hash.password", "miriria_hash_password"},
        {"scanapp.cookie_name", "miriria_cookie_name"},
        {"scanapp.login_helper", "miriria_login_helper"},
        {"scanapp.server", "miriria_server"},
        {"use_image_obfuscation", "miriria_obfuscate_images"},
        {"Basic.color", "miriria_color"}
    };

    /**
     * Reversed pairing compared to the system props table: each pair is {current name, old applet
     * parameter name}. The lookup goes from the current name to the old one.
     */
    static final String[][] deprecatedAppletParamsArr = new String[][]
    {
        {"hash_password", "scanapp_hash_password"},
    };
    
    /**
     * Both maps stay empty until initMaps runs, so deprecated names are not translated before
     * initForClient.
     */
    static final Map<String, String> deprecatedSystemPropsMap = new HashMap<String, String>();
    static final Map<String, String> deprecatedAppletParamsMap = new HashMap<String, String>();
    
    /**
     * A non-empty value under an old name overwrites the new name. An unset or empty old name
     * leaves the new one alone.
     */
    public static void updateSystemPropsWithDeprecatedNames()
    {
        for (String[] nn : deprecatedSystemPropsArr)
        {
            final String oldName = nn[0];
            final String newName = nn[1];
            
            final String value = System.getProperty(oldName);
            
            if (value == null || value.isEmpty())
            {
                continue;
            }
            
            // ignore any previous 'new param'
            System.getProperties().put(newName, value);
        }
    }
    
    /**
     * The logger is created on first use rather than at class load.
     */
    private static Logger getLOG()
    {
    	if (_LOG==null){
    		_LOG = Logger.getLogger("config");
    	}
    	return _LOG;
    }

	/**
	 * Holds property names without the "miriria_" prefix. It decides which applet parameters
	 * are read and which URL query names are rejected.
	 */
	private static final List<String> PROPS_NAMES = new ArrayList<String>();		

    /**
     * Order matters. The maps are filled first because later steps read them. Deprecated names are
     * copied before env expansion so their values get expanded too. Env vars and props only fill
     * gaps, while applet parameters overwrite whatever is already set.
     */
    public static void initForClient(JApplet applet, Properties props)
    {
    	initMaps();
        updateSystemPropsWithDeprecatedNames();
        parseEnvVarsInSystemProperties();
        copyEnvVarsToSystemProperties();
        if (applet != null)
        {
            copyAppletParametersToSystemProperties(applet);
            copyAppletUrlQueryParametersToSystemProperties(applet);
        }
        copyPropertiesToSystemProperties(props);
    }
    
    private static void initMaps()
	{
    	// Only String fields whose names start with "PROP_" contribute, and they contribute their
    	// values, not their field names. Fields are static, which is why get(null) works below.
    	for (Field field : ConfigConst.class.getDeclaredFields())
    	{
    		if (field.getName().startsWith("PROP_") && field.getType().equals(String.class))
    		{
    			try {
    				PROPS_NAMES.add((String) field.get(null));
    			}catch(Exception e){
    				//nothing to report here...
    			}
    		}    			
    	}
		
    	// Each permission adds "revoke_" plus its lowercased enum name, so such flags can also
    	// come in as applet parameters.
    	for (GuiPermission permission : GuiPermission.values())
    		PROPS_NAMES.add(PERM_REVOCATION_PREFIX + permission.name().toLowerCase());
    	
    	for (String[] nn : deprecatedSystemPropsArr)
    		deprecatedSystemPropsMap.put(nn[0], nn[1]);
    	
    	for (String[] nn : deprecatedAppletParamsArr)
    		deprecatedAppletParamsMap.put(nn[0], nn[1]);
    		
	}

    /**
     * Look for environment variable references (%XXX%) inside system properties' values and
     * replace them with values found in environment variables
     */
    private static void parseEnvVarsInSystemProperties()
    {
        Properties props = System.getProperties();
        // stringPropertyNames returns a separate set, so putting new values while iterating over
        // it is allowed.
        Set<String> propNames = props.stringPropertyNames();
        
        for (String pn : propNames)
        {
            if (pn.startsWith(SYSTEM_PROP_PREFIX))
            {
                String val = props.getProperty(pn);
                if (val != null
                        && val.indexOf("%") >= 0)
                {
                    val = parseEnvVars(val);
                    System.getProperties().put(pn, val);
                }
            }
        }
    }

    
    private static void copyEnvVarsToSystemProperties()
    {
        Map<String, String> vars = System.getenv();
        for (String name : vars.keySet())
        {
            // Env var names match case-insensitively and are stored lowercased, e.g.
            // MIRIRIA_SPOOL_DIR becomes miriria_spool_dir.
            if (name.toLowerCase().startsWith(SYSTEM_PROP_PREFIX))
            {
                String value = vars.get(name);
                if (value != null)
                {
                    value = parseEnvVars(value);
                    // don't override - system props are always more important...
                    if (System.getProperty(name.toLowerCase()) == null)
                        System.getProperties().put(name.toLowerCase(), value);
                }
            }
        }
    }

    public static void copyPropertiesToSystemProperties(Properties props)
    {
        if (props == null)
            return;
        for (Object propName : props.keySet())
        {
            // Keys and values must be Strings; any other type throws ClassCastException.
            String name = (String)propName;
            String value = (String)props.get(name);
            copyPropertyToSystemProperties(name, value);
        }
        return;
    }
    
    public static void copyPropertyToSystemProperties(String name, String value)
    {
        if (name == null || value == null)
        {
            return;
        }

        // Example: "scanapp.client.spool.dir" becomes "spool.dir", is mapped to
        // "miriria_spool_dir", and is set only if that is still unset.
        String stripedName = name;

        if (stripedName.startsWith(SRV_CLIENT_PARAM_PREFIX))
        {
            stripedName = stripedName.substring(SRV_CLIENT_PARAM_PREFIX.length());    
        }

        // Any "scanapp.client.html." name, or a bare "html." name, is dropped here and never
        // becomes a system property.
        if (stripedName.startsWith(SRV_HTML_CLIENT_PARAM_SUFFIX))
        {
            return;    
        }
        
        // map deprecated property names to the current ones
        if (deprecatedSystemPropsMap.containsKey(stripedName))
            stripedName = deprecatedSystemPropsMap.get(stripedName);
        
        // add common prefix
        if (!stripedName.startsWith(SYSTEM_PROP_PREFIX))
            stripedName = SYSTEM_PROP_PREFIX + stripedName;
        
        // don't override - system props are always more important...
        if (System.getProperty(stripedName) == null)
            System.getProperties().put(stripedName, value);
    }
    
    /**
     * Will copy all applet startup parameters to system properties so all code behaves the same during runtime
     * initialized and command line initialized tests
     *
     * @param applet
     */
    public static void copyAppletParametersToSystemProperties(JApplet applet)
    {
    	// For each known name the first non-empty value wins: deprecated applet name, then "ittc_"
    	// + name, then the plain name. The result is stored under "miriria_" + name and
    	// overwrites any existing system property, unlike the env var and props sources.
    	for (String pn : PROPS_NAMES)
    	{
    		String val = null;
    		
    		// First try the deprecated name, then the "ittc_" prefixed name, then the plain one
    		if (deprecatedAppletParamsMap.containsKey(pn))
    			val = applet.getParameter(deprecatedAppletParamsMap.get(pn));

    		if (val == null || val.isEmpty())
    			val = applet.getParameter(DEPRECATED_ITTC_PROP_PREFIX + pn);

    		if (val == null || val.isEmpty())
    			val = applet.getParameter(pn);
    		
    		if (val != null && !val.isEmpty())
    		{
    			val = parseEnvVars(val);
    			System.getProperties().put(SYSTEM_PROP_PREFIX + pn, val);
    		}
    	}
    	
    }

    /**
     * Will copy applet URL query parameters to system properties.
     * An "ittc_" prefix is stripped from parameter names; parameters named like known properties
     * or deprecated names are skipped.
     * 
     * @param applet JApplet  
     */
    public static void copyAppletUrlQueryParametersToSystemProperties(JApplet applet)
    {
		try {
			URL url = applet.getDocumentBase();
			String queryString = url != null ? url.getQuery() : null;
			
			if (queryString != null)
			{
				// A pair with no '=' or with more than one '=' does not split into exactly two
				// parts and is ignored. Only the value is URL-decoded, never the key.
				String[] params = queryString.split("&");
				if (params != null && params.length > 0)
				{
					for (String param : params)
					{
						String[] nameVal = param.split("=");
						if (nameVal != null && nameVal.length == 2)
						{
							String key = nameVal[0];
							// For example "ittc_foo=1" is stored as "miriria_foo".
							if (key.startsWith(DEPRECATED_ITTC_PROP_PREFIX))
							{
								key = key.substring(DEPRECATED_ITTC_PROP_PREFIX.length());
							}
							// Names known via PROPS_NAMES, old applet parameter names and old
							// system property names are skipped. Only other names are stored, and
							// those overwrite an existing value.
							if (!PROPS_NAMES.contains(key) && 
							    !deprecatedAppletParamsMap.containsValue(key) && 
							    !deprecatedSystemPropsMap.containsKey(key))
							{								
								try {
									// UTF-8 is a charset every JVM must support, so the first
									// catch below is not reached in practice.
									String val = URLDecoder.decode(nameVal[1], "UTF-8");
									System.getProperties().put(SYSTEM_PROP_PREFIX + key, val);
								} catch (UnsupportedEncodingException e) 
								{
								} catch (IllegalArgumentException e)
								{
									// malformed value: skip this parameter only
								} 
							}						
						}
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
     * Get SYSTEM property by name, adding the common prefix if missing.
     * Returns null for a null or empty name.
     *
     * @param name
     * @return value
     */
    public static String getProperty(String name)
    { 
    	return getProperty(name, null);
    }

    public static String getProperty(String name, String defaultValue)
    {
    	// A null or empty name returns null even when a default value is given.
    	if (name == null || name.isEmpty())
    		return null;

    	// add common prefix
		if (!name.startsWith(SYSTEM_PROP_PREFIX))
			name = SYSTEM_PROP_PREFIX + name;

		return System.getProperty(name, defaultValue);
    }
    
    /**
     * Retrieves a boolean property
     *
     * @param name
     * @return
     */
    public static boolean getBooleanProperty(String name)
    {
    	// Anything other than a case-insensitive "true", including an unset property, yields
    	// false.
    	return Boolean.parseBoolean(getProperty(name));
    }
    
    /**
     * Retrieves a boolean property
     *
     * @param name
     * @param defaultValue
     * @return
     */
    public static boolean getBooleanProperty(String name, boolean defaultValue)
    {
        // Only "true" or "false" in any case are accepted. An unset or other value logs a warning
        // and returns the default.
        boolean ret = defaultValue;
        String strValue = getProperty(name);
    	if (strValue != null 
    			&& strValue.equalsIgnoreCase(("true")))
    		ret = true;
    	else if (strValue != null 
    			&& (strValue.equalsIgnoreCase(("false"))))
    		ret = false;
    	else 
    		getLOG().warn(String.format("Missing/invalid value for boolean property. Property=%s, strValue=%s. Using default value: %s", name, strValue, defaultValue));
    	
    	return ret;
    }
    
    public static int getIntegerProperty(String prop, int defaultValue)
    {
        int ret = defaultValue;
        String strValue = null;
        try
        {
            strValue = getProperty(prop);
            // An empty value counts as unset. Unparseable text, such as " 5" with a space, logs a
            // warning and keeps the default.
            if (strValue != null && !strValue.isEmpty())
                ret = Integer.parseInt(strValue);
        }
        catch (NumberFormatException nfe)
        {
            getLOG().warn(String.format("Could not parse value for property. Property=%s, strValue=%s. Using default value: %d", prop, strValue, defaultValue), nfe);
        }
        return ret;
    }

    /**
     * Parse all env, vairables in string. Env vars are os system environment and should be in format %ENV_VAR_XXX%
     *
     * @param input
     * @return Env vars parsed string
     */
    public static String parseEnvVars(String input)
    {
        // The non-greedy match pairs each '%' with the next one: "a %FOO% b" with FOO=x gives "a x
        // b". Text with a single '%', like "100%", matches nothing and is returned unchanged.
        Pattern pattern = Pattern.compile("%(.*?)%");
        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        String name;
        while (matcher.find())
        {
            // Replacements are quoted because values such as Windows paths may contain '\' or '$',
            // which appendReplacement would otherwise interpret.
            name = matcher.group(1);
            String value = System.getenv(name);

            // Only replace variables we find
            // This means that all other variables will be ignored
            // and all % signs will remain
            if (value != null)
            {
                // Replace the matched text with the value
                // We escape possibly invalid regex
                matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
            }
            else
            {
                System.err.println("Could not find environment variable " + name);
                // Escape the matched text and append it
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Will dump all known miriria_* system properties to the debug log.
     */
    public static void dumpKnownSystemProperties()
    {
    	getLOG().debug("=== Known MiriRia startup properties -BEGIN- ===");
    	Properties props = System.getProperties();
    	Set<String> propNames = props.stringPropertyNames();
    	for (String pn : propNames)
    	{
    		if (pn.startsWith(SYSTEM_PROP_PREFIX))
    		{
    			String val = props.getProperty(pn);
    			// don't write authentication data to the log
    			if (pn.equals(SYSTEM_PROP_PREFIX + PROP_AUTHENTICATION_PAYLOAD) && val != null)
    				val = "***";
    			getLOG().debug(String.format("%s=%s", pn, val));
    		}
    	}
        getLOG().debug("=== Known MiriRia startup properties -END- ===");
    }
    
    /**
     * Return map of all CURRENT itknown system properties from JVM into map:  prop_name -> prop_value
     * @return
     */
    public static Map<String, String> getITKnownSystemProps() 
    {
        Map<String, String> sysProps = new HashMap<String, String>();
        
        Set<String> propNames = System.getProperties().stringPropertyNames();
        for (String name : propNames)
        {
            if (name.startsWith(SYSTEM_PROP_PREFIX))
            {
                // Values are read once at call time; later changes to system properties are not
                // reflected in the map.
                sysProps.put(name, System.getProperty(name));
            }
        }

        return sysProps;
    }
    
    /**
     * Convert KEY=VALUE system properties map to list of strings (nicer to print / pass as parameters)
     * @param usePrefixD - if set to true each entry is prefixed with "-D"
     * @return
     */
    public static List<String> toArgs(Map<String, String> sysProps, boolean usePrefixD)
    {
        List<String> ret = new ArrayList<String>(sysProps.size());
        
        for (String name : sysProps.keySet())
        {
            String value = sysProps.get(name);
            
            if (value == null)
            {
                value = "";
            }
            
            // Example: name a with value b gives -Da="b" when usePrefixD is set. A null value
            // becomes "". HashMap order leaves the order of entries unspecified.
            ret.add((usePrefixD ? "-D" : "") + name + "=\"" + value + "\"");
        }
        
        return ret;
    }
    
    public static File getAppDir()
    {
		// Without app_dir the directory is the user home followed by the platform separator and
		// ".scanclient".
		String dir = getProperty(PROP_APP_DIR);
		if (dir == null || dir.isEmpty())
			dir = System.getProperty("user.home") + SEP + DEF_APP_DIR;			

    	return new File(dir);
    	
    }
    
    public static boolean isStandalone()
    {
    	String standalone = System.getProperty(STANDALONE);
    	
    	// Only the exact lowercase "true" counts; "TRUE" gives false.
    	return standalone != null && standalone.equals("true") ? true : false;    			 
    }
    
    public static String adjustStandaloneVersion(String version)
    {
    	if (version != null)
    	{
    		// Group 2 is everything after the first dot, so "6.0.17" gives major 6 and the result
    		// "3.0.17". A string without a dot is returned unchanged, and so is null.
    		Pattern VER_PAT = Pattern.compile("(\\d*)\\.(.*)");
    		Matcher mMatcher = VER_PAT.matcher(version);

    		if(mMatcher.matches())
    		{
    			String major = mMatcher.group(1);
    			String minor = mMatcher.group(2); 
    			int v = Integer.parseInt(major);
    			version = Integer.toString(v + STANDALONE_MAJOR_VERSION_OFFSET) + "." + minor;
    		}    		
    	}
    	
    	return version;
    }
}
