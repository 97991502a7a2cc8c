/*
 * Defines the scan server's configuration keys, builds the default property set from them, and
 * reads configured values at run time. A static initializer first rebuilds an 86-entry string
 * table. It then fills every PARAM_ name and PROP_ property from fixed indexes into that table,
 * and finally registers each PROP_ in DEFAULT_PROPERTIES. getServerPropertyValue reads one value
 * from a ConfigurationProperties object found through JNDI. getServerConfigurationProperties loads
 * properties from the database with DEFAULT_PROPERTIES and filters them by name prefix. Both
 * static methods depend on the initializer, which the JVM runs before any static member is used.
 */
package scanserver;

import org.apache.log4j.Logger;

import daltetec.util.ConfigurationProperty;

import scanserver.util.hibernate.ConfigurationProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>
 * Configurable scanserver properties with
 * their default values.
 * <p/>
 * Holds the server's configuration keys as constant pairs: each PARAM_ string names a setting, and
 * the PROP_ field beside it holds the matching ConfigurationProperty. Every field is static final
 * with no initializer, so Java requires each to be assigned exactly once in a static initializer
 * of this class. Adding a field means assigning it there too, or the class will not compile.
 */
public class ServerProperties {

    /**
     * Assigned in the static initializer after all PARAM_ names; used only to report a failed JNDI
     * lookup in getServerPropertyValue.
     */
    private static final Logger logger;

    /**
     * Holds every PROP_ property once the static initializer finishes;
     * getServerConfigurationProperties passes it to ConfigurationProperties.loadFromDb together
     * with the prefix.
     */
    public static final ConfigurationProperties DEFAULT_PROPERTIES;

    // allow same user logins
    public static final String PARAM_ALLOW_SAME_USER_LOGINS;

    /**
     * Built from its PARAM_ name plus two table entries; being private, like most PROP_ fields, it
     * reaches other classes only through DEFAULT_PROPERTIES.
     */
    private static final ConfigurationProperty PROP_ALLOW_SAME_USER_LOGINS;

    public static final String PARAM_DELETE_BATCHES_PERMANENTLY;

    private static final ConfigurationProperty PROP_DELETE_BATCHES_PERMANENTLY;

    public static final String PARAM_BATCH_DELETION_THRESHOLD;

    private static final ConfigurationProperty PROP_BATCH_DELETION_THRESHOLD;

    public static final String PARAM_BATCH_AGE_THRESHOLD;

    private static final ConfigurationProperty PROP_BATCH_AGE_THRESHOLD;

    // maximum number of image writers
    public static final String PARAM_MAX_IMAGE_WRITERS;

    private static final ConfigurationProperty PROP_MAX_IMAGE_WRITERS;

    public static final String PARAM_AUDIT_LOGGING_ENABLED;

    private static final ConfigurationProperty PROP_AUDIT_LOGGING_ENABLED;

    /**
     * The client keys from here through the field-evaluation setting are private, so other classes
     * cannot name them directly. PARAM_CLIENT_BATCH_AUDIT below is public again.
     */
    // indicates if client should show detailed error messages
    private static final String PARAM_CLIENT_SHOW_ERROR_DETAILS;

    /**
     * Private like its key, so outside this class the setting is visible only through
     * DEFAULT_PROPERTIES or what loadFromDb returns.
     */
    private static final ConfigurationProperty PROP_CLIENT_SHOW_ERROR_DETAILS;

    // max failed comm attempts of the client
    private static final String PARAM_CLIENT_MAX_FAIL_COMM_ATTEMPTS;

    private static final ConfigurationProperty PROP_CLIENT_MAX_FAIL_COMM_ATTEMPTS;

    // client inactivity timeout
    private static final String PARAM_CLIENT_INACTIVITY_TIMEOUT;

    private static final ConfigurationProperty PROP_CLIENT_INACTIVITY_TIMEOUT;

    // default dpi of scanned pages
    private static final String PARAM_CLIENT_DEFAULT_PAGE_DPI;

    private static final ConfigurationProperty PROP_CLIENT_DEFAULT_PAGE_DPI;

    // Indexing settings - determines whether field values are evaluated
    private static final String PARAM_CLIENT_INDEXING_EVAL_FIELD_VALUES;

    private static final ConfigurationProperty PROP_CLIENT_INDEXING_EVAL_FIELD_VALUES;

    public static final String PARAM_CLIENT_BATCH_AUDIT;

    private static final ConfigurationProperty PROP_CLIENT_BATCH_AUDIT;

    /**
     * Paired with PROP_CLIENT_MAX_JOB_IMAGE_EDGE below, whose name carries a CLIENT_ prefix that
     * this key lacks; search for both names when changing either.
     */
    public static final String PARAM_MAX_JOB_IMAGE_EDGE;

    private static final ConfigurationProperty PROP_CLIENT_MAX_JOB_IMAGE_EDGE;

    // indicates whether the user batch filter should persist
    public static final String PARAM_PERSIST_USER_BATCH_FILTER;

    private static final ConfigurationProperty PROP_CLIENT_PERSIST_USER_BATCH_FILTER;

    // Use relative page coordinates and point size
    public static final String PARAM_USE_RELATIVE_PAGE_COORDINATES_AND_POINT_SIZE;

    /**
     * Paired with PARAM_USE_RELATIVE_PAGE_COORDINATES_AND_POINT_SIZE even though the property's
     * name is shorter than the key's.
     */
    private static final ConfigurationProperty PROP_USE_RELATIVE_PAGE_COORDINATES;

    /*** HTML client properties ***/

    // Indicates if html client should make use of CCT
    public static final String PARAM_USE_CCT;

    private static final ConfigurationProperty PROP_HTML_CLIENT_USE_CCT;

    // indicates if CCT is required on startup
    public static final String PARAM_REQUIRE_CCT_ON_STARTUP;

    private static final ConfigurationProperty PROP_HTML_CLIENT_REQUIRE_CCT_ON_STARTUP;

    // initial delay (ms) in detection of CCT
    public static final String PARAM_INITIAL_CCT_DETECT_DELAY_MS;

    private static final ConfigurationProperty PROP_HTML_CLIENT_INITIAL_CCT_DETECT_DELAY_MS;

    // indicates if the user should be prompted to download CCT
    public static final String PARAM_PROMPT_FOR_CCT_DOWNLOAD;

    private static final ConfigurationProperty PROP_HTML_CLIENT_PROMPT_FOR_CCT_DOWNLOAD;

    public static final String PARAM_CCT_URL;

    private static final ConfigurationProperty PROP_HTML_CLIENT_CCT_URL;

    // indicates if one CCT session should be reused
    public static final String PARAM_REUSE_CCT_SESSION;

    private static final ConfigurationProperty PROP_HTML_CLIENT_REUSE_CCT_SESSION;

    // disables the Out of Process (OOP) handling
    public static final String PARAM_DISABLE_OOP_HANDLING;

    private static final ConfigurationProperty PROP_HTML_CLIENT_DISABLE_OOP_HANDLING;

    // disable ADF detection for OOP
    public static final String PARAM_DISABLE_ADF_DETECTION_FOR_OOP;

    private static final ConfigurationProperty PROP_HTML_CLIENT_DISABLE_ADF_DETECTION_FOR_OOP;

    // scan from flatbed if ADF is OOP
    public static final String PARAM_SCAN_FROM_FLATBED_IF_ADF_IS_OOP;

    private static final ConfigurationProperty PROP_HTML_CLIENT_SCAN_FROM_FLATBED_IF_ADF_IS_OOP;

    // max number of concurrent server operations
    public static final String PARAM_MAX_CONCURRENT_SERVER_OPS;

    private static final ConfigurationProperty PROP_HTML_CLIENT_MAX_CONCURRENT_SERVER_OPS;

    // indicates if client log entries should be sent to the server
    public static final String PARAM_LOG_TO_SERVER;

    private static final ConfigurationProperty PROP_HTML_CLIENT_LOG_TO_SERVER;

    // context ID of client log entries sent to the server
    public static final String PARAM_LOG_TO_SERVER_CONTEXT_ID;

    private static final ConfigurationProperty PROP_HTML_CLIENT_LOG_TO_SERVER_CONTEXT_ID;

    public static final String PARAM_THEME_CONFIG_BASE_COLOR;

    private static final ConfigurationProperty PROP_HTML_CLIENT_THEME_CONFIG_BASE_COLOR;

    public static final String PARAM_THEME_CONFIG_ACCENT_COLOR;

    private static final ConfigurationProperty PROP_HTML_CLIENT_THEME_CONFIG_ACCENT_COLOR;

    // custom logo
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
     * Unlike the other keys, this one has no ConfigurationProperty partner, so it is never
     * registered in DEFAULT_PROPERTIES.
     */
    public static final String PARAM_BATCH_FILTER_CLASSES;

    public static final String PARAM_TESSERACT_BASE_DIR;

    /**
     * This property and the three below it are public, so other classes can read them directly
     * rather than only through DEFAULT_PROPERTIES.
     */
    public static final ConfigurationProperty PROP_TESSERACT_BASE_DIR;

    public static final String PARAM_USE_CHECK_SCANNING;

    public static final ConfigurationProperty PROP_USE_CHECK_SCANNING;

    public static final String PARAM_RANGER_CONFIG;

    public static final ConfigurationProperty PROP_RANGER_CONFIG;

    public static final String PARAM_LICENSE_AUDIT_PERIOD_SEC;

    public static final ConfigurationProperty PROP_LICENSE_AUDIT_PERIOD_SEC;

    /**
     * Table of all 86 strings the initializer rebuilds; field names, constructor arguments, the
     * JNDI name and the log message are all taken from it by fixed index, so reordering entries
     * changes every lookup.
     */
    private static final String[] decodedStrings;

    static {
        // Entries are stored in the order their chunks appear, first block then second, with count
        // as the next free slot; more chunks than 86 would overrun the array.
        String[] decoded = new String[86];
        int count = 0;
        // First encoded block: a run of chunks in which every chunk after the first is preceded by
        // one char holding its length.
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first chunk, which has no length char of its own; the char value is used
        // as an int, here 294.
        char chunkLength = '\u0126';
        // Starts one before the data because every read increments offset first to step over a
        // length char; for the first chunk this lands on 0.
        int offset = -1;
        outer:
        while (true) {
            // Chunks of the first block are decoded with key 85; continue outer comes back here
            // and resets it for each following chunk.
            int key = 85;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            // -1 marks the first block and routes each result to the default branch; 0 marks the
            // second block and routes to case 0.
            int stage = -1;
            while (true) {
                // toXorChars gives decodeString its own char array to XOR in place, so the String
                // held in chunk is left untouched.
                String value = decodeString(key, toXorChars(chunk));
                switch (stage) {
                // Second-block path: store the value, then either read the next length or, once
                // the block is used up, assign every field.
                case 0: {
                    decoded[count++] = value;
                    // offset now sits on the char just after the chunk; if the block continues,
                    // that char is the next length. Example: a first chunk of 294 chars at 0..293
                    // leaves offset at 294, the length is read there, and the next chunk starts at
                    // 295 after the increment below.
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        // Leaves only the switch; the code after it keeps key 198 and reads the
                        // next chunk of the second block.
                        break;
                    }
                    // The table must be published before the assignments below, because Java
                    // rejects reading a blank final static by simple name before it is definitely
                    // assigned; the same rule forces every PARAM_ name to be set before the PROP_
                    // property that uses it.
                    decodedStrings = decoded;

                    PARAM_ALLOW_SAME_USER_LOGINS = decodedStrings[44];

                    PARAM_DELETE_BATCHES_PERMANENTLY = decodedStrings[3];

                    PARAM_BATCH_DELETION_THRESHOLD = decodedStrings[8];

                    PARAM_BATCH_AGE_THRESHOLD = decodedStrings[63];

                    PARAM_MAX_IMAGE_WRITERS = decodedStrings[47];

                    PARAM_AUDIT_LOGGING_ENABLED = decodedStrings[84];

                    PARAM_CLIENT_SHOW_ERROR_DETAILS = decodedStrings[72];

                    PARAM_CLIENT_MAX_FAIL_COMM_ATTEMPTS = decodedStrings[56];

                    PARAM_CLIENT_INACTIVITY_TIMEOUT = decodedStrings[58];

                    PARAM_CLIENT_DEFAULT_PAGE_DPI = decodedStrings[49];

                    PARAM_CLIENT_INDEXING_EVAL_FIELD_VALUES = decodedStrings[75];

                    PARAM_CLIENT_BATCH_AUDIT = decodedStrings[50];

                    PARAM_MAX_JOB_IMAGE_EDGE = decodedStrings[26];

                    PARAM_PERSIST_USER_BATCH_FILTER = decodedStrings[66];

                    PARAM_USE_RELATIVE_PAGE_COORDINATES_AND_POINT_SIZE = decodedStrings[67];

                    PARAM_USE_CCT = decodedStrings[79];

                    PARAM_REQUIRE_CCT_ON_STARTUP = decodedStrings[37];

                    PARAM_INITIAL_CCT_DETECT_DELAY_MS = decodedStrings[46];

                    PARAM_PROMPT_FOR_CCT_DOWNLOAD = decodedStrings[55];

                    PARAM_CCT_URL = decodedStrings[20];

                    PARAM_REUSE_CCT_SESSION = decodedStrings[23];

                    PARAM_DISABLE_OOP_HANDLING = decodedStrings[12];

                    PARAM_DISABLE_ADF_DETECTION_FOR_OOP = decodedStrings[45];

                    PARAM_SCAN_FROM_FLATBED_IF_ADF_IS_OOP = decodedStrings[33];

                    PARAM_MAX_CONCURRENT_SERVER_OPS = decodedStrings[38];

                    PARAM_LOG_TO_SERVER = decodedStrings[13];

                    PARAM_LOG_TO_SERVER_CONTEXT_ID = decodedStrings[48];

                    PARAM_THEME_CONFIG_BASE_COLOR = decodedStrings[6];

                    PARAM_THEME_CONFIG_ACCENT_COLOR = decodedStrings[5];

                    PARAM_CUSTOM_LOGO = decodedStrings[4];

                    PARAM_SUPPORTS_SEARCH = decodedStrings[62];

                    PARAM_RENDCACHE_SIZE_MB = decodedStrings[30];

                    PARAM_CCTCACHE_SIZE_MB = decodedStrings[17];

                    PARAM_SHOW_STACK_TRACES = decodedStrings[74];

                    PARAM_TESSERACT_BASE_DIR = decodedStrings[14];

                    PARAM_USE_CHECK_SCANNING = decodedStrings[27];

                    PARAM_RANGER_CONFIG = decodedStrings[54];

                    PARAM_LICENSE_AUDIT_PERIOD_SEC = decodedStrings[16];

                    PARAM_BATCH_FILTER_CLASSES = decodedStrings[32];

                    logger = Logger.getLogger(ServerProperties.class);

                    // Each property takes its PARAM_ name and two more arguments from the table.
                    // Many properties share the same second argument, entry 81 in some and entry 1
                    // in others, so editing one of those entries changes every property that uses
                    // it.
                    PROP_ALLOW_SAME_USER_LOGINS = new ConfigurationProperty(PARAM_ALLOW_SAME_USER_LOGINS, decodedStrings[81], decodedStrings[65]);

                    PROP_DELETE_BATCHES_PERMANENTLY = new ConfigurationProperty(PARAM_DELETE_BATCHES_PERMANENTLY, decodedStrings[81], decodedStrings[43]);

                    PROP_BATCH_DELETION_THRESHOLD = new ConfigurationProperty(PARAM_BATCH_DELETION_THRESHOLD, "", decodedStrings[82]);

                    PROP_BATCH_AGE_THRESHOLD = new ConfigurationProperty(PARAM_BATCH_AGE_THRESHOLD, "", decodedStrings[9]);

                    PROP_MAX_IMAGE_WRITERS = new ConfigurationProperty(PARAM_MAX_IMAGE_WRITERS, "", decodedStrings[41]);

                    PROP_AUDIT_LOGGING_ENABLED = new ConfigurationProperty(PARAM_AUDIT_LOGGING_ENABLED, decodedStrings[1], decodedStrings[25]);

                    PROP_CLIENT_SHOW_ERROR_DETAILS = new ConfigurationProperty(PARAM_CLIENT_SHOW_ERROR_DETAILS, decodedStrings[81], decodedStrings[10]);

                    PROP_CLIENT_MAX_FAIL_COMM_ATTEMPTS = new ConfigurationProperty(PARAM_CLIENT_MAX_FAIL_COMM_ATTEMPTS, "", decodedStrings[0]);

                    PROP_CLIENT_INACTIVITY_TIMEOUT = new ConfigurationProperty(PARAM_CLIENT_INACTIVITY_TIMEOUT, "", decodedStrings[39]);

                    PROP_CLIENT_DEFAULT_PAGE_DPI = new ConfigurationProperty(PARAM_CLIENT_DEFAULT_PAGE_DPI, decodedStrings[2], decodedStrings[7]);

                    PROP_CLIENT_INDEXING_EVAL_FIELD_VALUES = new ConfigurationProperty(PARAM_CLIENT_INDEXING_EVAL_FIELD_VALUES, decodedStrings[1], decodedStrings[21]);

                    PROP_CLIENT_BATCH_AUDIT = new ConfigurationProperty(PARAM_CLIENT_BATCH_AUDIT, decodedStrings[1], decodedStrings[53]);

                    PROP_CLIENT_MAX_JOB_IMAGE_EDGE = new ConfigurationProperty(PARAM_MAX_JOB_IMAGE_EDGE, decodedStrings[18], decodedStrings[36]);

                    PROP_CLIENT_PERSIST_USER_BATCH_FILTER = new ConfigurationProperty(PARAM_PERSIST_USER_BATCH_FILTER, decodedStrings[1], decodedStrings[59]);

                    PROP_USE_RELATIVE_PAGE_COORDINATES = new ConfigurationProperty(PARAM_USE_RELATIVE_PAGE_COORDINATES_AND_POINT_SIZE, decodedStrings[81], decodedStrings[51]);

                    PROP_HTML_CLIENT_USE_CCT = new ConfigurationProperty(PARAM_USE_CCT, decodedStrings[81], decodedStrings[61]);

                    PROP_HTML_CLIENT_REQUIRE_CCT_ON_STARTUP = new ConfigurationProperty(PARAM_REQUIRE_CCT_ON_STARTUP, decodedStrings[1], decodedStrings[60]);

                    PROP_HTML_CLIENT_INITIAL_CCT_DETECT_DELAY_MS = new ConfigurationProperty(PARAM_INITIAL_CCT_DETECT_DELAY_MS, decodedStrings[57], decodedStrings[24]);

                    PROP_HTML_CLIENT_PROMPT_FOR_CCT_DOWNLOAD = new ConfigurationProperty(PARAM_PROMPT_FOR_CCT_DOWNLOAD, decodedStrings[1], decodedStrings[71]);

                    PROP_HTML_CLIENT_CCT_URL = new ConfigurationProperty(PARAM_CCT_URL, "", decodedStrings[42]);

                    PROP_HTML_CLIENT_REUSE_CCT_SESSION = new ConfigurationProperty(PARAM_REUSE_CCT_SESSION, decodedStrings[81], decodedStrings[35]);

                    PROP_HTML_CLIENT_DISABLE_OOP_HANDLING = new ConfigurationProperty(PARAM_DISABLE_OOP_HANDLING, decodedStrings[1], decodedStrings[69]);

                    PROP_HTML_CLIENT_DISABLE_ADF_DETECTION_FOR_OOP = new ConfigurationProperty(PARAM_DISABLE_ADF_DETECTION_FOR_OOP, decodedStrings[1], decodedStrings[76]);

                    PROP_HTML_CLIENT_SCAN_FROM_FLATBED_IF_ADF_IS_OOP = new ConfigurationProperty(PARAM_SCAN_FROM_FLATBED_IF_ADF_IS_OOP, decodedStrings[1], decodedStrings[22]);

                    PROP_HTML_CLIENT_MAX_CONCURRENT_SERVER_OPS = new ConfigurationProperty(PARAM_MAX_CONCURRENT_SERVER_OPS, "", decodedStrings[31]);

                    PROP_HTML_CLIENT_LOG_TO_SERVER = new ConfigurationProperty(PARAM_LOG_TO_SERVER, decodedStrings[81], decodedStrings[29]);

                    PROP_HTML_CLIENT_LOG_TO_SERVER_CONTEXT_ID = new ConfigurationProperty(PARAM_LOG_TO_SERVER_CONTEXT_ID, "", decodedStrings[40]);

                    PROP_HTML_CLIENT_THEME_CONFIG_BASE_COLOR = new ConfigurationProperty(PARAM_THEME_CONFIG_BASE_COLOR, "", decodedStrings[85]);

                    PROP_HTML_CLIENT_THEME_CONFIG_ACCENT_COLOR = new ConfigurationProperty(PARAM_THEME_CONFIG_ACCENT_COLOR, "", decodedStrings[77]);

                    PROP_HTML_CLIENT_CUSTOM_LOGO = new ConfigurationProperty(PARAM_CUSTOM_LOGO, "", decodedStrings[80]);

                    PROP_HTML_CLIENT_SUPPORTS_SEARCH = new ConfigurationProperty(PARAM_SUPPORTS_SEARCH, decodedStrings[1], decodedStrings[52]);

                    PROP_HTML_CLIENT_RENDCACHE_SIZE_MB = new ConfigurationProperty(PARAM_RENDCACHE_SIZE_MB, decodedStrings[34], decodedStrings[11]);

                    PROP_HTML_CLIENT_CCTCACHE_SIZE_MB = new ConfigurationProperty(PARAM_CCTCACHE_SIZE_MB, decodedStrings[34], decodedStrings[15]);

                    PROP_HTML_CLIENT_SHOW_STACK_TRACES = new ConfigurationProperty(PARAM_SHOW_STACK_TRACES, decodedStrings[81], decodedStrings[19]);

                    PROP_TESSERACT_BASE_DIR = new ConfigurationProperty(PARAM_TESSERACT_BASE_DIR, "", decodedStrings[64]);

                    PROP_USE_CHECK_SCANNING = new ConfigurationProperty(PARAM_USE_CHECK_SCANNING, decodedStrings[1], decodedStrings[83]);

                    PROP_RANGER_CONFIG = new ConfigurationProperty(PARAM_RANGER_CONFIG, decodedStrings[78], decodedStrings[73]);

                    PROP_LICENSE_AUDIT_PERIOD_SEC = new ConfigurationProperty(PARAM_LICENSE_AUDIT_PERIOD_SEC, "", decodedStrings[68]);

                    // Built last, once every PROP_ field is assigned; each of the 38 properties is
                    // registered exactly once across the two groups below.
                    DEFAULT_PROPERTIES = new ConfigurationProperties();

                    DEFAULT_PROPERTIES.setProperty(PROP_ALLOW_SAME_USER_LOGINS);
                    DEFAULT_PROPERTIES.setProperty(PROP_DELETE_BATCHES_PERMANENTLY);
                    DEFAULT_PROPERTIES.setProperty(PROP_BATCH_DELETION_THRESHOLD);
                    DEFAULT_PROPERTIES.setProperty(PROP_BATCH_AGE_THRESHOLD);
                    DEFAULT_PROPERTIES.setProperty(PROP_MAX_IMAGE_WRITERS);
                    DEFAULT_PROPERTIES.setProperty(PROP_CLIENT_SHOW_ERROR_DETAILS);
                    DEFAULT_PROPERTIES.setProperty(PROP_CLIENT_MAX_FAIL_COMM_ATTEMPTS);
                    DEFAULT_PROPERTIES.setProperty(PROP_CLIENT_INACTIVITY_TIMEOUT);
                    DEFAULT_PROPERTIES.setProperty(PROP_CLIENT_DEFAULT_PAGE_DPI);
                    DEFAULT_PROPERTIES.setProperty(PROP_AUDIT_LOGGING_ENABLED);
                    DEFAULT_PROPERTIES.setProperty(PROP_CLIENT_INDEXING_EVAL_FIELD_VALUES);
                    DEFAULT_PROPERTIES.setProperty(PROP_CLIENT_BATCH_AUDIT);
                    DEFAULT_PROPERTIES.setProperty(PROP_CLIENT_MAX_JOB_IMAGE_EDGE);
                    DEFAULT_PROPERTIES.setProperty(PROP_CLIENT_PERSIST_USER_BATCH_FILTER);
                    DEFAULT_PROPERTIES.setProperty(PROP_USE_RELATIVE_PAGE_COORDINATES);
                    DEFAULT_PROPERTIES.setProperty(PROP_TESSERACT_BASE_DIR);
                    DEFAULT_PROPERTIES.setProperty(PROP_USE_CHECK_SCANNING);
                    DEFAULT_PROPERTIES.setProperty(PROP_RANGER_CONFIG);
                    DEFAULT_PROPERTIES.setProperty(PROP_LICENSE_AUDIT_PERIOD_SEC);

                    // HTML client properties

                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_REQUIRE_CCT_ON_STARTUP);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_INITIAL_CCT_DETECT_DELAY_MS);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_PROMPT_FOR_CCT_DOWNLOAD);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_CCT_URL);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_REUSE_CCT_SESSION);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_DISABLE_OOP_HANDLING);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_DISABLE_ADF_DETECTION_FOR_OOP);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_SCAN_FROM_FLATBED_IF_ADF_IS_OOP);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_MAX_CONCURRENT_SERVER_OPS);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_LOG_TO_SERVER);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_LOG_TO_SERVER_CONTEXT_ID);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_THEME_CONFIG_BASE_COLOR);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_THEME_CONFIG_ACCENT_COLOR);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_CUSTOM_LOGO);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_SUPPORTS_SEARCH);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_RENDCACHE_SIZE_MB);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_CCTCACHE_SIZE_MB);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_SHOW_STACK_TRACES);
                    DEFAULT_PROPERTIES.setProperty(PROP_HTML_CLIENT_USE_CCT);
                    // Leaves both loops and ends the initializer; this is its only normal exit.
                    break outer;
                }
                default:
                    // First-block path: store the value; if more chunks remain, read the next
                    // length and restart outer, which resets key to 85 and skips the length char.
                    decoded[count++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        continue outer;
                    }
                    // switch to the second encoded block
                    encoded = "";
                    encodedLength = ""
                            .length();
                    // The second block's first chunk is 21 chars long and, like the first block's
                    // first chunk, has no length char before it.
                    chunkLength = '\u0015';
                    offset = -1;
                    // Leaves only the switch and falls through to set key 198 and stage 0, so
                    // every chunk of this block takes the case 0 path.
                    break;
                }
                // Reached from both branches whenever the next chunk belongs to the second block;
                // offset++ skips that chunk's length char, or moves from -1 to 0 for its first
                // chunk.
                key = 198;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Returns value of server property, if any
     *
     * @param propertyName String server property name
     * @return server property value or null if not configured
     */
    public static String getServerPropertyValue(String propertyName) {
        // Stays null if the lookup throws NamingException.
        String propertyValue = null;

        try {
            // Looks up the ConfigurationProperties object through JNDI on every call, under the
            // name held in table entry 28, with nothing cached between calls. If the bound object
            // is of another type, the cast throws ClassCastException, which is not caught here.
            ConfigurationProperties serverProperties =
                (ConfigurationProperties)InitialContext.doLookup(decodedStrings[28]);
            propertyValue = serverProperties.getPropertyValue(propertyName);
        } catch (NamingException e) {
            // Only NamingException is handled: it is logged together with the message from entry
            // 70, and the method goes on to return null.
            logger.error(decodedStrings[70], e);
        }

        return propertyValue;
    }

    /**
     * Returns all currently defined configuration properties from the database whose parameter begins with the specified prefix
     *
     * @param parameterPrefix parameter name prefix, or null for all properties
     * @return the matching configuration properties
     */
    public static List<ConfigurationProperty> getServerConfigurationProperties(String parameterPrefix) {
        // A new list is built on each call, and entries appear in the iteration order of the map
        // that loadFromDb returns.
        List<ConfigurationProperty> dbProperties = new ArrayList<ConfigurationProperty>();

        // Reads the current properties from the database, passing DEFAULT_PROPERTIES and the
        // prefix through unchanged.
        Map<String, ConfigurationProperty> currentProperties = ConfigurationProperties.loadFromDb(DEFAULT_PROPERTIES, parameterPrefix);


        for (Map.Entry<String, ConfigurationProperty> entry : currentProperties.entrySet()) {
            String parameterName = entry.getKey();

            // Returning only properties under the specified prefix if there is one
            if (parameterPrefix != null && !parameterName.startsWith(parameterPrefix)) {
                // The prefix is checked here whatever loadFromDb did with it, so with prefix X a
                // key X.a is kept and Y.b is skipped; a null prefix keeps every entry.
                continue;
            }

            ConfigurationProperty prop = entry.getValue();
            // The ConfigurationProperty objects from the map are added as they are, not copied.
            dbProperties.add(prop);

        }

        return dbProperties;

    }

    /**
     * XORs each char of chars in place with key ^ k1, where k1 cycles through seven fixed
     * constants by position, and returns the result as an interned String.
     */
    private static String decodeString(int key, char[] chars) {
        char[] currentChars = chars;
        int currentKey = key;
        int i = 0;
        int j = currentChars.length;
        for (; j > i; i++) {
            char[] chars1 = currentChars;
            int k = currentKey;
            int l = i;
            char c1 = chars1[l];
            int k1 = 0;
            // Position i picks its constant by i % 7. Example: with key 85 and i = 8, 8 % 7 = 1
            // selects 38, so that char is XORed with 85 ^ 38 = 115.
            switch (i % 7) {
            case 0:
                k1 = 218;
                break;
            case 1:
                k1 = 38;
                break;
            case 2:
                k1 = 227;
                break;
            case 3:
                k1 = 149;
                break;
            case 4:
                k1 = 117;
                break;
            case 5:
                k1 = 217;
                break;
            default:
                k1 = 202;
                break;
            }
            // Because XOR is its own inverse, running the same key over the same positions twice
            // restores the input; the array passed in is overwritten, which is why the caller
            // hands over a fresh one.
            chars1[l] = (char) (c1 ^ (k ^ k1));
        }
        // intern() returns the pooled instance, so equal table entries share one String object.
        return (new String(currentChars)).intern();
    }

    private static char[] toXorChars(String decoded) {
        // toCharArray returns a new array on every call, so decodeString's in-place writes never
        // reach the source String.
        char[] chars = decoded.toCharArray();
        // A one-char chunk gets an extra XOR with 0xca before decodeString; longer chunks pass
        // through unchanged. Since position 0 uses 218, that single char ends up XORed with 0xca ^
        // key ^ 218.
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0xca);
        return chars;
    }

}
