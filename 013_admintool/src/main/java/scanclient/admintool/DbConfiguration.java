/*
 * Holds database connection settings in a private Properties copy and keeps the two password
 * entries encrypted while stored, decrypting them on read through getProperty. The property keys
 * and database type names are decoded from a string table when the class loads. A separate static
 * helper runs an Ant script with its log lines sent to a progress panel, switching the tool class
 * loader off for the target and back on afterwards.
 */
package scanclient.admintool;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import scanclient.admintool.gui.ProcessProgressPanel;
import scanclient.util.EncryptUtils;

import daltetec.util.AntScriptRunner;

public class DbConfiguration
{
    public static final String DBTYPE_MYSQL;
    public static final String DBTYPE_SQLSERVER;
    public static final String DBTYPE_ORACLE;

    public static final String PROPERTY_DB_UUID;
    public static final String PROPERTY_DB_DEFAULT_CONFIG;
    public static final String PROPERTY_DB_ADMIN_USER;
    public static final String PROPERTY_DB_ADMIN_PWD;
    public static final String PROPERTY_DB_TYPE;
    public static final String PROPERTY_DB_HOST;
    public static final String PROPERTY_DB_NAME;
    public static final String PROPERTY_DB_SCHEMA;
    public static final String PROPERTY_DB_USER;
    public static final String PROPERTY_DB_USER_PWD;
    public static final String PROPERTY_JDBC_DRIVER;
    public static final String PROPERTY_JDBC_URL_ADMIN;
    public static final String PROPERTY_JDBC_URL_APP;

    public static final String PROPERTY_MYSQL_PORT;

    public static final String PROPERTY_SQLSRV_INSTANCE;
    public static final String PROPERTY_SQLSRV_PORT;

    public static final String PROPERTY_ORACLE_SRV_NAME;
    public static final String PROPERTY_ORACLE_LISTENER_PORT;
    public static final String PROPERTY_ORACLE_USE_CUSTOM_URL;

    /**
     * Private copy of the settings; password values set through setProperty are held here
     * encrypted.
     */
    private final Properties properties = new Properties();

    /**
     * Decoded string table; the constants below and withEncryption read from it by index.
     */
    private static final String[] STRINGS;

    static {
        // decode the string table from two encoded blocks of length-prefixed chunks
        String[] strings = new String[22];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = 14;
        int pos = -1;
        boolean lastBlock = false;
        // Each chunk's length comes from the char just before it; when the first block is used up,
        // the loop moves to a second block with a new starting length and stops at the end of that
        // one.
        while (true) {
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            strings[count++] = decodeString(toCharsForDecoding(chunk));
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = 15;
            pos = -1;
            lastBlock = true;
        }
        STRINGS = strings;
        // Constants take table slots by fixed index, so reordering the encoded chunks changes
        // which key each constant names.
        DBTYPE_MYSQL = strings[13];
        DBTYPE_ORACLE = strings[6];
        DBTYPE_SQLSERVER = strings[5];
        PROPERTY_DB_DEFAULT_CONFIG = strings[2];
        PROPERTY_DB_ADMIN_USER = strings[21];
        PROPERTY_DB_ADMIN_PWD = strings[4];
        PROPERTY_DB_UUID = strings[19];
        PROPERTY_DB_TYPE = strings[11];
        PROPERTY_DB_HOST = strings[20];
        PROPERTY_DB_NAME = strings[15];
        PROPERTY_DB_USER = strings[16];
        PROPERTY_DB_SCHEMA = strings[12];
        PROPERTY_DB_USER_PWD = strings[1];
        PROPERTY_JDBC_DRIVER = strings[9];
        PROPERTY_JDBC_URL_ADMIN = strings[8];
        PROPERTY_JDBC_URL_APP = strings[3];
        PROPERTY_MYSQL_PORT = strings[18];
        PROPERTY_SQLSRV_INSTANCE = strings[10];
        PROPERTY_SQLSRV_PORT = strings[0];
        PROPERTY_ORACLE_SRV_NAME = strings[17];
        PROPERTY_ORACLE_LISTENER_PORT = strings[14];
        PROPERTY_ORACLE_USE_CUSTOM_URL = strings[7];
    }

    public DbConfiguration(Properties properties) {
        // A null argument gives an empty configuration rather than an error; later changes to the
        // argument do not reach this object.
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    public String getDatabaseType() {
        return properties.getProperty(PROPERTY_DB_TYPE);
    }

    public String getProperty(String key) {
        // Only the two password keys are decrypted; a password copied in through the constructor
        // must already be encrypted, since it is decrypted here as stored.
        if (withEncryption(key)) {
            String value = properties.getProperty(key);
            return EncryptUtils.decryptString(value);
        } else {
            return properties.getProperty(key);
        }
    }

    public void setProperty(String key, String value) {
        // Password values passed here are stored encrypted, so getProperties returns them in
        // encrypted form.
        if (withEncryption(key)) {
            String encryptedValue = EncryptUtils.encryptString(value);
            properties.setProperty(key, encryptedValue);
        } else {
            properties.setProperty(key, value);
        }
    }

    public Properties getProperties() {
        // Returns a fresh copy with stored values as they are; changing it leaves this object
        // unchanged.
        Properties properties = new Properties();
        properties.putAll(this.properties);
        return properties;
    }

    /**
     * Runs a target of an Ant script, its messages going to a log of a progress panel.
     *
     * @param script the Ant script
     * @param target the target; <code>null</code> for the script's default target
     * @param properties properties handed to the script
     * @param baseDir base folder of the script
     * @param progressPanel panel showing the log
     * @param logId the log, as started on the panel
     * @throws AntScriptRunner.AntException if the script fails
     */
    public static void execAntWithProgress(File script, String target, Map<String, String> properties,
            File baseDir, final ProcessProgressPanel progressPanel, final String logId)
            throws AntScriptRunner.AntException {
        // Fetched outside the try so the finally block can re-enable the tool loader even when
        // setup fails before it was disabled.
        ClassLoader loader = DbConfiguration.class.getClassLoader();
        try {
            Project project = new Project();
            // Setting ant.file lets the script refer to its own location, as the Ant command line
            // does.
            project.setUserProperty("ant.file", script.getAbsolutePath());
            project.setBaseDir(baseDir);
            for (Map.Entry<String, String> property : properties.entrySet()) {
                project.setUserProperty(property.getKey(), property.getValue());
            }
            project.addBuildListener(new DefaultLogger() {
                @Override
                public void messageLogged(BuildEvent event) {
                    // Ant priorities run from errors (0) to debug (4), so only error, warning and
                    // info messages reach the panel.
                    if (event.getPriority() <= Project.MSG_INFO) {
                        progressPanel.log(logId, script.getName(), event.getMessage(), false, false);
                    }
                }
            });
            // init must run before configureProject so Ant's built-in tasks are defined when the
            // script is parsed.
            project.init();
            ProjectHelper.configureProject(project, script);
            if (loader instanceof ToolClassLoader) {
                ((ToolClassLoader) loader).setEnabled(false);
            }
            project.executeTarget(target != null ? target : project.getDefaultTarget());
        } catch (Exception e) {
            // Any failure, from parsing or from the target, is wrapped with the script path and
            // keeps the cause.
            throw new AntScriptRunner.AntException("Error while running script " + script, e);
        } finally {
            if (loader instanceof ToolClassLoader) {
                ((ToolClassLoader) loader).setEnabled(true);
            }
        }
    }

    /**
     * True only for the admin and user password keys, the ones stored encrypted.
     */
    private static boolean withEncryption(String key) {
        return STRINGS[4].equals(key)  // PROPERTY_DB_ADMIN_PWD
            || STRINGS[1].equals(key); // PROPERTY_DB_USER_PWD
    }

    /**
     * A chunk of length 1 gets an extra XOR with 0x2d before decodeString, which then XORs index 0
     * with 0xd.
     */
    private static char[] toCharsForDecoding(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x2d);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        int i = 0;
        // Each char is XORed with a key chosen by its index mod 7; for example index 9 gives 9 % 7
        // = 2, so XOR with 0x3b.
        while (i < length) {
            int pos = i;
            switch (i % 7) {
                case 0:
                    decoded[pos] ^= 0xd;
                    break;

                case 1:
                    decoded[pos] ^= 0x2d;
                    break;

                case 2:
                    decoded[pos] ^= 0x3b;
                    break;

                case 3:
                    decoded[pos] ^= 0xd4;
                    break;

                case 4:
                    decoded[pos] ^= 0x21;
                    break;

                case 5:
                    decoded[pos] ^= 0x1;
                    break;

                case 6:
                    decoded[pos] ^= 0x2d;
                    break;
            }
            i++;
        }
        return new String(decoded).intern();
    }
}
