package scanserver;

import org.apache.log4j.Logger;

import daltetec.util.ConfigurationProperty;

import scanserver.util.hibernate.ConfigurationProperties;

/**
 * Holds the server's configuration keys as constant pairs: each PARAM_ string names a setting, and
 * the PROP_ field beside it holds the matching ConfigurationProperty. Every field is static final
 * with no initializer, so Java requires each to be assigned exactly once in a static initializer
 * of this class. Adding a field means assigning it there too, or the class will not compile.
 */
public class ServerProperties {

    private static final Logger logger;

    /**
     * Final fixes only this reference, so every caller shares the one ConfigurationProperties
     * instance.
     */
    public static final ConfigurationProperties DEFAULT_PROPERTIES;

    public static final String PARAM_ALLOW_SAME_USER_LOGINS;

    private static final ConfigurationProperty PROP_ALLOW_SAME_USER_LOGINS;

    public static final String PARAM_DELETE_BATCHES_PERMANENTLY;

    private static final ConfigurationProperty PROP_DELETE_BATCHES_PERMANENTLY;

    public static final String PARAM_BATCH_DELETION_THRESHOLD;

    private static final ConfigurationProperty PROP_BATCH_DELETION_THRESHOLD;

    public static final String PARAM_BATCH_AGE_THRESHOLD;

    private static final ConfigurationProperty PROP_BATCH_AGE_THRESHOLD;

    public static final String PARAM_MAX_IMAGE_WRITERS;

    private static final ConfigurationProperty PROP_MAX_IMAGE_WRITERS;

    public static final String PARAM_AUDIT_LOGGING_ENABLED;

    private static final ConfigurationProperty PROP_AUDIT_LOGGING_ENABLED;

    /**
     * The client keys from here through the field-evaluation setting are private, so other classes
     * cannot name them directly. PARAM_CLIENT_BATCH_AUDIT below is public again.
     */
    private static final String PARAM_CLIENT_SHOW_ERROR_DETAILS;

    private static final ConfigurationProperty PROP_CLIENT_SHOW_ERROR_DETAILS;

    private static final String PARAM_CLIENT_MAX_FAIL_COMM_ATTEMPTS;

    private static final ConfigurationProperty PROP_CLIENT_MAX_FAIL_COMM_ATTEMPTS;

    private static final String PARAM_CLIENT_INACTIVITY_TIMEOUT;

    private static final ConfigurationProperty PROP_CLIENT_INACTIVITY_TIMEOUT;

    private static final String PARAM_CLIENT_DEFAULT_PAGE_DPI;

    private static final ConfigurationProperty PROP_CLIENT_DEFAULT_PAGE_DPI;

    private static final String PARAM_CLIENT_INDEXING_EVAL_FIELD_VALUES;

    private static final ConfigurationProperty PROP_CLIENT_INDEXING_EVAL_FIELD_VALUES;

    public static final String PARAM_CLIENT_BATCH_AUDIT;

    private static final ConfigurationProperty PROP_CLIENT_BATCH_AUDIT;

    public static final String PARAM_MAX_JOB_IMAGE_EDGE;

    private static final ConfigurationProperty PROP_CLIENT_MAX_JOB_IMAGE_EDGE;

    public static final String PARAM_PERSIST_USER_BATCH_FILTER;

    private static final ConfigurationProperty PROP_CLIENT_PERSIST_USER_BATCH_FILTER;

    public static final String PARAM_USE_RELATIVE_PAGE_COORDINATES_AND_POINT_SIZE;

    private static final ConfigurationProperty PROP_USE_RELATIVE_PAGE_COORDINATES;

    public static final String PARAM_USE_CCT;

    private static final ConfigurationProperty PROP_HTML_CLIENT_USE_CCT;

    public static final String PARAM_REQUIRE_CCT_ON_STARTUP;

    private static final ConfigurationProperty PROP_HTML_CLIENT_REQUIRE_CCT_ON_STARTUP;

    public static final String PARAM_INITIAL_CCT_DETECT_DELAY_MS;

    private static final ConfigurationProperty PROP_HTML_CLIENT_INITIAL_CCT_DETECT_DELAY_MS;

    public static final String PARAM_PROMPT_FOR_CCT_DOWNLOAD;

    private static final ConfigurationProperty PROP_HTML_CLIENT_PROMPT_FOR_CCT_DOWNLOAD;

    public static final String PARAM_CCT_URL;

    private static final ConfigurationProperty PROP_HTML_CLIENT_CCT_URL;

    public static final String PARAM_REUSE_CCT_SESSION;

    private static final ConfigurationProperty PROP_HTML_CLIENT_REUSE_CCT_SESSION;

    public static final String PARAM_DISABLE_OOP_HANDLING;

    private static final ConfigurationProperty PROP_HTML_CLIENT_DISABLE_OOP_HANDLING;

    public static final String PARAM_DISABLE_ADF_DETECTION_FOR_OOP;

    private static final ConfigurationProperty PROP_HTML_CLIENT_DISABLE_ADF_DETECTION_FOR_OOP;

    public static final String PARAM_SCAN_FROM_FLATBED_IF_ADF_IS_OOP;

    private static final ConfigurationProperty PROP_HTML_CLIENT_SCAN_FROM_FLATBED_IF_ADF_IS_OOP;

    public static final String PARAM_MAX_CONCURRENT_SERVER_OPS;

    private static final ConfigurationProperty PROP_HTML_CLIENT_MAX_CONCURRENT_SERVER_OPS;

    public static final String PARAM_LOG_TO_SERVER;

    private static final ConfigurationProperty PROP_HTML_CLIENT_LOG_TO_SERVER;

    public static final String PARAM_LOG_TO_SERVER_CONTEXT_ID;

    private static final ConfigurationProperty PROP_HTML_CLIENT_LOG_TO_SERVER_CONTEXT_ID;

    public static final String PARAM_THEME_CONFIG_BASE_COLOR;

    private static final ConfigurationProperty PROP_HTML_CLIENT_THEME_CONFIG_BASE_COLOR;

    public static final String PARAM_THEME_CONFIG_ACCENT_COLOR;

    private static final ConfigurationProperty PROP_HTML_CLIENT_THEME_CONFIG_ACCENT_COLOR;

    public static final String PARAM_CUSTOM_LOGO;

    private static final ConfigurationProperty PROP_HTML_CLIENT_CUSTOM_LOGO;

    public static final String PARAM_SUPPORTS_SEARCH;

    private static final ConfigurationProperty PROP_HTML_CLIENT_SUPPORTS_SEARCH;

    public static final String PARAM_RENDCACHE_SIZE_MB;

    private static final ConfigurationProperty PROP_HTML_CLIENT_RENDCACHE_SIZE_MB;

    public static final String PARAM_CCTCACHE_SIZE_MB;

    private static final ConfigurationProperty PROP_HTML_CLIENT_CCTCACHE_SIZE_MB;

    public static final String PARAM_SHOW_STACK_TRACES;

    private static final ConfigurationProperty PROP_HTML_CLIENT_SHOW_STACK_TRACES;

    /**
     * Unlike the other keys, this one has no PROP_ field paired with it.
     */
    public static final String PARAM_BATCH_FILTER_CLASSES;

    public static final String PARAM_TESSERACT_BASE_DIR;

    /**
     * From here on the PROP_ fields are public, so other classes can use these
     * ConfigurationProperty instances directly. The earlier ones are reachable only inside this
     * class.
     */
    public static final ConfigurationProperty PROP_TESSERACT_BASE_DIR;

    public static final String PARAM_USE_CHECK_SCANNING;

    public static final ConfigurationProperty PROP_USE_CHECK_SCANNING;

    public static final String PARAM_RANGER_CONFIG;

    public static final ConfigurationProperty PROP_RANGER_CONFIG;

    public static final String PARAM_LICENSE_AUDIT_PERIOD_SEC;

    public static final ConfigurationProperty PROP_LICENSE_AUDIT_PERIOD_SEC;

    /**
     * Final fixes only the array reference; its elements can still be reassigned. Because the
     * field is private, only code in this class can do that.
     */
    private static final String[] decodedStrings;

}
