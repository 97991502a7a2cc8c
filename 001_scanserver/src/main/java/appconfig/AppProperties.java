/*
 * Holds the server's application settings: a static initializer builds a table of strings that
 * serve as property keys and default values, then fills a static set of defaults from it.
 * addDefaultsTo copies those defaults into a caller's Properties for any key that is missing or
 * empty. An instance wraps such a Properties and exposes typed getters that look keys up by table
 * index. getDispatcherProperties maps four of the settings onto a fresh Properties. Getters parse
 * on every call, so a missing or malformed value fails only when it is read.
 */
package appconfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import scanclient.util.StringUtils;

import scanserver.graphics.GraphicsWorkerHelper;

public final class AppProperties {
    /**
     * Defaults keyed by table entries, filled once in the static block and read only by
     * addDefaultsTo.
     */
    private static final Properties knownProperties;
    /**
     * Stored as given, so later changes to the caller's Properties show through every getter.
     */
    private final Properties appProperties;
    private static final String PROPERTY_TESSERACT_BASE_DIR;
    private static final String[] stringTable;

    // Decodes the XOR-encoded string table, then registers the default property values.
    static {
        // Capacity 64 covers the highest index the class reads, 63.
        String[] strings = new String[64];
        int stringCount = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk; each later chunk's length is the character at the position
        // just past the previous chunk.
        char chunkSize = 18;
        int position = -1;
        // Each pass handles one chunk; position is advanced past the length character before the
        // substring is taken.
        outer: while (true) {
            int startValue = 87;
            position++;
            String chunk = encoded.substring(position, position + chunkSize);
            // State -1 marks the first encoded segment; once it is used up, the code moves to a
            // second segment with state 0, which ends the loop.
            int state = -1;

            while (true) {
                int switchState = state;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                // Every character of the chunk is XORed with this key combined with a
                // position-dependent mask.
                int key = startValue;
                int index = 0;

                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();

                        // State 0 is the second segment; after its last chunk the table is
                        // published and the defaults are registered.
                        switch (switchState) {
                            case 0: {
                                strings[stringCount++] = decoded;
                                if ((position += chunkSize) < encodedLength) {
                                    chunkSize = encoded.charAt(position);
                                    break;
                                }

                                // These static finals are assigned exactly once, here, before any
                                // method can run.
                                stringTable = strings;
                                PROPERTY_TESSERACT_BASE_DIR = stringTable[0];
                                knownProperties = new Properties();
                                knownProperties.setProperty(stringTable[62], stringTable[41]);
                                knownProperties.setProperty(stringTable[9], stringTable[44]);
                                knownProperties.setProperty(stringTable[56], "");
                                knownProperties.setProperty(stringTable[18], stringTable[37]);
                                knownProperties.setProperty(stringTable[63], stringTable[43]);
                                knownProperties.setProperty(stringTable[35], stringTable[36]);
                                knownProperties.setProperty(stringTable[55], stringTable[11]);
                                knownProperties.setProperty(stringTable[25], stringTable[26]);
                                knownProperties.setProperty(stringTable[19], "");
                                knownProperties.setProperty(stringTable[6], "");
                                knownProperties.setProperty(stringTable[15], "");
                                knownProperties.setProperty(stringTable[59], "");
                                // stringTable is already assigned by this point, so getIP can use
                                // it for its error message; an unresolvable local host throws and
                                // fails class initialization.
                                knownProperties.setProperty(stringTable[27], stringTable[23] + getIP());
                                knownProperties.setProperty(stringTable[32], stringTable[42]);
                                knownProperties.setProperty(stringTable[47], stringTable[28]);
                                knownProperties.setProperty(stringTable[58], stringTable[12]);
                                knownProperties.setProperty(stringTable[22], stringTable[51]);
                                knownProperties.setProperty(stringTable[10], stringTable[20]);
                                knownProperties.setProperty(stringTable[2], "");
                                knownProperties.setProperty(stringTable[38], "");
                                knownProperties.setProperty(stringTable[13], stringTable[7]);
                                knownProperties.setProperty(stringTable[33], stringTable[57]);
                                knownProperties.setProperty(stringTable[0], "");
                                break outer;
                            }
                            // First-segment path: after its last chunk it resets encoded,
                            // encodedLength, chunkSize and position and falls through to the
                            // switch below.
                            default:
                                strings[stringCount++] = decoded;
                                if ((position += chunkSize) < encodedLength) {
                                    chunkSize = encoded.charAt(position);
                                    continue outer;
                                }

                                encoded = "";
                                encodedLength = encoded.length();
                                chunkSize = 10;
                                position = -1;
                                break;
                        }

                        // Sets up the second segment: a new starting key, the first chunk of the
                        // new string, and state 0.
                        startValue = 7;
                        position++;
                        chunk = encoded.substring(position, position + chunkSize);
                        state = 0;
                        break;
                    }

                    char ch = chars[index];
                    int mask;
                    // The mask repeats every seven characters; for example index 8 gives 8 % 7 =
                    // 1, so mask 70.
                    switch (index % 7) {
                        case 0:
                            mask = 76;
                            break;
                        case 1:
                            mask = 70;
                            break;
                        case 2:
                            mask = 71;
                            break;
                        case 3:
                            mask = 6;
                            break;
                        case 4:
                            mask = 16;
                            break;
                        case 5:
                            mask = 114;
                            break;
                        default:
                            mask = 24;
                    }

                    // XOR is its own inverse, so applying the same key and mask again restores the
                    // input.
                    chars[index] = (char) (ch ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public AppProperties(Properties appProperties) {
        this.appProperties = appProperties;
    }

    /**
     * Only keys whose value is null or empty are filled, so non-empty values the caller set are
     * kept; this must run before the getters or getDispatcherProperties, which expect every
     * default key to be present.
     */
    public static void addDefaultsTo(Properties properties) {
        knownProperties.stringPropertyNames().forEach(s -> {
            if (StringUtils.nullOrEmpty(properties.getProperty(s))) {
                properties.setProperty(s, knownProperties.getProperty(s));
            }
        });

        // Indexes 2 and 38 are the pair read by getDispatcherResourcePercentage and
        // getDispatcherResourceCount.
        if (StringUtils.nullOrEmpty(properties.getProperty(stringTable[2]))) {
            if (StringUtils.nullOrEmpty(properties.getProperty(stringTable[38]))) {
                properties.setProperty(stringTable[38], "");
            }
        }
    }

    /**
     * Builds a new Properties on each call; Properties rejects null values, so keys 2, 38, 13 and
     * 33 must exist, which addDefaultsTo ensures.
     */
    public Properties getDispatcherProperties() {
        Properties properties = new Properties();
        properties.setProperty(stringTable[48], appProperties.getProperty(stringTable[2]));
        properties.setProperty(stringTable[61], appProperties.getProperty(stringTable[38]));
        properties.setProperty(stringTable[29], appProperties.getProperty(stringTable[13]));
        properties.setProperty(stringTable[46], appProperties.getProperty(stringTable[33]));
        properties.setProperty(stringTable[14], "");
        // The helper is passed by fully qualified class name as a string.
        properties.setProperty(stringTable[21], GraphicsWorkerHelper.class.getName());
        return properties;
    }

    public String getImagesDirPath() {
        return appProperties.getProperty(stringTable[31]);
    }

    public String getLicenseServiceUrl() {
        return appProperties.getProperty(stringTable[30]);
    }

    public String getBackupLicenseServiceUrl() {
        return appProperties.getProperty(stringTable[17]);
    }

    /**
     * parseBoolean is true only for "true" in any case; a missing value gives false.
     */
    public boolean isAllowRpcOperationsWhenUnlicensed() {
        return Boolean.parseBoolean(appProperties.getProperty(stringTable[40]));
    }

    public String getWorkerHelperJVMParameters() {
        return appProperties.getProperty(stringTable[3]);
    }

    /**
     * parseInt throws NumberFormatException on a missing or non-numeric value.
     */
    public int getSessionTimeoutMins() {
        return Integer.parseInt(appProperties.getProperty(stringTable[60]));
    }

    public String getFsFileProviderRootPath() {
        return appProperties.getProperty(stringTable[24]);
    }

    public String getHttpFileProviderUrlPattern() {
        return appProperties.getProperty(stringTable[34]);
    }

    public boolean isSendStacktraceToClients() {
        return Boolean.parseBoolean(appProperties.getProperty(stringTable[1]));
    }

    public String genericErrorMessage() {
        return appProperties.getProperty(stringTable[45]);
    }

    public String getCoreSvcUrl() {
        return appProperties.getProperty(stringTable[50]);
    }

    public String getNativeClientUrl() {
        return appProperties.getProperty(stringTable[39]);
    }

    /**
     * An empty value yields -1 as "unset": "" gives -1, "40" gives 40; a null value throws
     * NullPointerException on isEmpty.
     */
    public int getDispatcherResourcePercentage() {
        String property = appProperties.getProperty(stringTable[2]);
        return property.isEmpty() ? -1 : Integer.parseInt(property);
    }

    public int getDispatcherResourceCount() {
        String property = appProperties.getProperty(stringTable[38]);
        return property.isEmpty() ? -1 : Integer.parseInt(property);
    }

    /**
     * Same key (index 33) that getDispatcherProperties passes on to the dispatcher.
     */
    public boolean isDispatcherDebug() {
        return Boolean.parseBoolean(appProperties.getProperty(stringTable[33]));
    }

    public String getUploadUsername() {
        return appProperties.getProperty(stringTable[4]);
    }

    public String getUploadPassword() {
        return appProperties.getProperty(stringTable[8]);
    }

    public int getUploadWorkerCount() {
        return Integer.parseInt(appProperties.getProperty(stringTable[53]));
    }

    public String getInstanceName() {
        return appProperties.getProperty(stringTable[52]);
    }

    public boolean isUseDispatcher() {
        return Boolean.parseBoolean(appProperties.getProperty(stringTable[54]));
    }

    public String getTesseractBaseDir() {
        return appProperties.getProperty(stringTable[49]);
    }

    /**
     * Called only from the static block while the defaults are built.
     */
    private static String getIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new RuntimeException(stringTable[16], e);
        }
    }

    /**
     * Throws NumberFormatException if the value is missing or not an integer.
     */
    public int getNodeUploadUpdatePeriodSec() {
        return Integer.parseInt(appProperties.getProperty(stringTable[5]));
    }
}
