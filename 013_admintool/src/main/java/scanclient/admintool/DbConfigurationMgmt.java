package scanclient.admintool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;

import scanclient.model.UuidUtil;

import daltetec.util.AntScriptRunner;

/**
 * Utility methods for dealing with database configurations stored in
 * property files.
 */
public class DbConfigurationMgmt
{
    /**
     * Decoded string table used throughout this class.
     */
    private static final String[] strings = new String[56];
    public static final String PROPERTY_ORIGINAL_CONFIG_NAME;
    public static final String DEFAULT_ADMIN_USER;
    private static final String CONFIG_COMMENT;
    public static final String DBCONFIG_EXTENSION;
    public static final String DBCONFIG_BACKUP;
    public static final String DBCONFIG_FILENAME;
    public static final String DEFAULT_PASSWORD;
    public static final File DBCONFIG_PATH;
    public static final File DBCONFIG_SCRIPT;
    private static final Pattern REGEX_BACKUP_FILENAME;

    static
    {
        // The encoded table is split into two parts; each part is a sequence
        // of segments, every segment after the first being preceded by its length.
        String _encoded = "";
        int _encodedLength = "".length();
        int _segmentLength = 20;
        int _ndx = -1;
        int _n = 0;
        boolean _secondPart = false;

        while (true)
        {
            _ndx++;
            strings[_n++] = decode(prepare(_encoded.substring(_ndx, _ndx + _segmentLength)));
            if ((_ndx += _segmentLength) < _encodedLength)
            {
                _segmentLength = _encoded.charAt(_ndx);
                continue;
            }
            if (_secondPart)
                break;
            _encoded = "";
            _encodedLength = "".length();
            _segmentLength = 14;
            _ndx = -1;
            _secondPart = true;
        }

        PROPERTY_ORIGINAL_CONFIG_NAME = strings[21];
        DEFAULT_ADMIN_USER = strings[41];
        CONFIG_COMMENT = strings[45];
        DBCONFIG_EXTENSION = strings[13];
        DBCONFIG_BACKUP = strings[22];
        DBCONFIG_FILENAME = strings[34];
        DEFAULT_PASSWORD = strings[40];
        DBCONFIG_PATH = new File(strings[17]);
        DBCONFIG_SCRIPT = new File(strings[1]);
        REGEX_BACKUP_FILENAME = Pattern.compile(strings[10]);
    }


    /** Folder of the database configuration script: the base folder of the initialization scripts. */
    public static final File BASEDIR = DBCONFIG_SCRIPT.getAbsoluteFile().getParentFile();
    /** Extension of the initialization files: Ant scripts */
    public static final String INITIALIZATION_FILE_EXTENSION = ".xml";
    /** Folder of the SQL Server initialization scripts, with a trailing separator */
    public static final String SQLSERVER_INITIALIZATION_FOLDER =
        new File(BASEDIR, "sqlserver").getPath() + File.separator;
    /** Name of the SQL Server schema script; with "_create" it also grants the new user access */
    public static final String SQLSERVER_SCHEMA_NAME = "schema";
    public static final File SQLSERVER_DATA_INITIALIZATION_SCRIPT =
        new File(SQLSERVER_INITIALIZATION_FOLDER + "data" + INITIALIZATION_FILE_EXTENSION);
    public static final String TASK_RESTART_SERVERS = "Restart the services";
    public static final String HEADING_DONE = "The database is set up";
    public static final String HEADING_FAILED = "Setting up the database failed";
    public static final String BUTTON_RUN_ANOTHER = "Back sets up another database.";
    public static final String BUTTON_RETRY = "Back lets you try again.";

    /**
     * Get the SQL Server script creating the database and/or the login.
     *
     * @param aCreateDatabase   whether the database is to be created too.
     * @param aNamedInstance    whether the server is a named instance.
     * @return                  the script.
     */
    public static File getSqlServerInitializationFile(final boolean aCreateDatabase,
                                                      final boolean aNamedInstance)
    {
        return new File(SQLSERVER_INITIALIZATION_FOLDER + (aCreateDatabase ? "database" : "login")
                        + (aNamedInstance ? "_instance" : "") + INITIALIZATION_FILE_EXTENSION);
    }

    /**
     * @return the file of the active configuration.
     */
    public static File getUserConfigurationFile()
    {
        return new File(DBCONFIG_PATH, DBCONFIG_FILENAME + DBCONFIG_EXTENSION);
    }

    /**
     * Store a database configuration in a file.
     *
     * @param aDbConfig     configuration to be stored.
     * @param aFile         the file.
     *
     * @throws IOException  if the configuration cannot be stored.
     */
    public static void storeUserConfiguration(final DbConfiguration aDbConfig, final File aFile)
    throws IOException
    {
        FileWriter writer = new FileWriter(aFile);
        try
        {
            filterOutgoingConfiguration(aDbConfig).store(writer, CONFIG_COMMENT);
        }
        finally
        {
            writer.close();
        }
    }

    /**
     * Restart the web server and the release daemon where they run, so that they use
     * the active configuration.
     */
    public static void restartServers()
    {
        ServiceMgmt services = ServiceMgmt.getInstance();
        if (services == null) return;
        for (ServiceMgmt.Service service : new ServiceMgmt.Service[] {
                 ServiceMgmt.Service.WebServer, ServiceMgmt.Service.ReleaseDaemon })
        {
            if (services.serviceExists(service) && services.serviceRunning(service))
            {
                services.stopService(service);
                services.startService(service);
            }
        }
    }

    /**
     * Get the default configuration.
     *
     * @return  a DbConfiguration object.
     *
     * @throws IOException          if the default configuration cannot be read.
     */
    public static DbConfiguration getDefaultConfiguration() throws IOException
    {
        DbConfiguration dbAdminCfg = newTemplateConfiguration(strings[7]);

        dbAdminCfg.setProperty(strings[5], strings[15]);
        dbAdminCfg.setProperty(strings[38], strings[54]);
        dbAdminCfg.setProperty(strings[29], strings[41]);
        dbAdminCfg.setProperty(strings[48], strings[40]);
        dbAdminCfg.setProperty(strings[36], strings[24]);
        dbAdminCfg.setProperty(strings[35], strings[39]);
        dbAdminCfg.setProperty(strings[33], strings[50]);
        dbAdminCfg.setProperty(strings[47], strings[40]);
        dbAdminCfg.setProperty(strings[46], strings[52]);

        return dbAdminCfg;
    }

    /**
     * Load the currently active database configuration. Null is returned if
     * there is no active configuration file.
     *
     * @return  a DbConfiguration object or null.
     *
     * @throws IOException                if the configuration cannot be read.
     * @throws InvalidDbConfigException if the configuration is not valid.
     */
    public static DbConfiguration loadCurrentConfiguration()
    throws IOException, InvalidDbConfigException
    {
        try
        {
            return loadConfiguration(strings[34]);
        }
        catch (FileNotFoundException fnfe)
        {
            return null;
        }
    }

    /**
     * Load a database configuration.
     *
     * @param aConfigFilename   name of a database configuration.
     *
     * @return  a DbConfiguration object.
     *
     * @throws IOException                if the configuration cannot be read.
     * @throws InvalidDbConfigException if the configuration is not valid.
     */
    public static DbConfiguration loadConfiguration(final String aConfigFilename)
    throws IOException, InvalidDbConfigException
    {
        File file = new File(DBCONFIG_PATH, aConfigFilename + strings[13]);
        Properties props = new Properties();
        FileReader reader = new FileReader(file);
        try
        {
            props.load(reader);
        }
        finally
        {
            reader.close();
        }

        if (props.getProperty(strings[14]) == null ||
            props.getProperty(strings[31]) == null)
        {
            throw(new InvalidDbConfigException(strings[27]+
                                               aConfigFilename));
        }
        else
        {
            return new DbConfiguration(props);
        }
    }

    /**
     * Determine if the schema used by the indicated configuration must be
     * upgraded.
     *
     * @param aDbConfig The configuration to check.
     *
     * @return True if an upgrade is needed, false if not.
     *
     * @throws AntScriptRunner.AntException if there is a problem with calling ANT.
     */
    public static boolean schemaMustBeUpgraded(final DbConfiguration aDbConfig)
    throws AntScriptRunner.AntException
    {
        AdminToolAntScriptRunner ant = null;
        try
        {
            ant = new AdminToolAntScriptRunner(DBCONFIG_SCRIPT, strings[44], Project.MSG_DEBUG);
            ant.setProperties(aDbConfig.getProperties());

            // Let ANT determine whether an upgrade is needed.
            ant.runTarget(strings[0]);
            return strings[52].equals(ant.getProperty(strings[26]));
        }
        finally
        {
            if(ant != null)
                ant.finish();
        }
    }

    /**
     * Derive some values for display from a DB config.
     *
     * @param aDbConfig   Config being inspected.
     * @return            Values per that config.
     */
    public static String[][] getDbConfigDisplayInfo(final DbConfiguration aDbConfig)
    {
        final String dbType = aDbConfig.getDatabaseType();
        String[][] info;

        if (dbType.equals(strings[19])) info = getMySqlInfo(aDbConfig);
        else if (dbType.equals(strings[7])) info = getSqlServerInfo(aDbConfig);
        else if (dbType.equals(strings[43])) info = getOracleInfo(aDbConfig);
        else info = new String[4][2];

        info[info.length-1][0] = strings[49];
        info[info.length-1][1] = aDbConfig.getProperty(strings[33]);
        return info;
    }

    /**
     * Derive some values for display from a MySQL DB config.
     *
     * @param aDbConfig Config being inspected.
     * @return Values per that config.
     */
    private static String[][] getMySqlInfo(final DbConfiguration aDbConfig)
    {
        String info[][] = new String[4][2];
        info[0][0] = strings[28];
        info[0][1] = aDbConfig.getProperty(strings[5]);
        info[1][0] = strings[51];
        info[1][1] = aDbConfig.getProperty(strings[25]);
        info[2][0] = strings[30];
        info[2][1] = aDbConfig.getProperty(strings[36]);
        return info;
    }

    /**
     * Derive some values for display from a SQL Server DB config.
     *
     * @param aDbConfig Config being inspected.
     * @return Values per that config.
     */
    private static String[][] getSqlServerInfo(final DbConfiguration aDbConfig)
    {
        String info[][] = new String[6][2];
        info[0][0] = strings[28];
        info[0][1] = aDbConfig.getProperty(strings[5]);

        String dbName = aDbConfig.getProperty(strings[38]);
        dbName = dbName.equals("") ? "" : dbName.substring(1);
        info[1][0] = strings[18];
        info[1][1] = dbName;

        String dbUsername = aDbConfig.getProperty(strings[42]);
        dbUsername = dbUsername.equals("") ? "" : dbUsername.substring(1);
        info[2][0] = strings[51];
        info[2][1] = dbUsername;
        info[3][0] = strings[30];
        info[3][1] = aDbConfig.getProperty(strings[36]);
        info[4][0] = strings[2];
        info[4][1] = aDbConfig.getProperty(strings[35]);
        return info;
    }

    /**
     * Derive some values for display from an Oracle DB config.
     *
     * @param aDbConfig Config being inspected.
     * @return Values per that config.
     */
    private static String[][] getOracleInfo(final DbConfiguration aDbConfig)
    {
        String info[][];
        String useOracleAdminPriv = aDbConfig.getProperty(strings[23]);
        if (useOracleAdminPriv != null && useOracleAdminPriv.equalsIgnoreCase(strings[52]))
        {
            info = new String[2][2];
            info[0][0] = strings[9];
            info[0][1] = strings[4];
        }
        else
        {
            info = new String[4][2];
            info[0][0] = strings[28];
            info[0][1] = aDbConfig.getProperty(strings[5]);
            String dbName = aDbConfig.getProperty(strings[32]);
            dbName = dbName.equals("") ? "" : dbName.substring(1);
            info[1][0] = strings[37];
            info[1][1] = dbName;
            String dbUsername = aDbConfig.getProperty(strings[3]);
            dbUsername = dbUsername.equals("") ? "" : dbUsername.substring(1);
            info[2][0] = strings[20];
            info[2][1] = dbUsername;
        }
        return info;
    }

    /**
     * Load a database configuration template.
     *
     * @param aTemplateName  name of the template.
     *
     * @return  a DbConfiguration object, or null if the template does not exist.
     *
     * @throws IOException  if the configuration cannot be read.
     */
    public static DbConfiguration newTemplateConfiguration(final String aTemplateName)
    throws IOException
    {
        URL url = DbConfigurationMgmt.class.getResource(strings[16]+aTemplateName + strings[13]);

        if (url == null) return null;
        Properties props = new Properties();
        InputStreamReader reader = new InputStreamReader(url.openStream());
        try
        {
            props.load(reader);
        }
        finally
        {
            reader.close();
        }
        props.put(strings[53], UuidUtil.generateUuid());
        return new DbConfiguration(props);
    }

    /**
     * Save a database configuration as the active configuration.
     *
     * @param aDbConfig            configuration to be saved.
     *
     * @throws IOException      if the configuration cannot be saved.
     */
    public static void saveCurrentConfiguration(final DbConfiguration aDbConfig)
    throws IOException
    {
        File backup = renameActiveConfiguration();
        File file = new File(DBCONFIG_PATH, strings[6]);

        try
        {
            Properties props = filterOutgoingConfiguration(aDbConfig);
            FileWriter writer = new FileWriter(file);
            try
            {
                props.store(writer, strings[45]);
            }
            finally
            {
                writer.close();
            }
        }
        catch (IOException ioe)
        {
            if (backup != null)
            {
                if (file.exists()) file.delete();
                backup.renameTo(file);
            }
            throw ioe;
        }
    }

    /**
     * Save a database configuration that will not be immediately used.
     *
     * @param aDbConfig            configuration to be saved.
     * @param aConfigFilename   name of the configuration file.
     *
     * @throws IOException      if the configuration cannot be saved.
     */
    public static void saveAlternateConfiguration(final DbConfiguration aDbConfig, 
                                                  final String aConfigFilename)
    throws IOException
    {
        File file = new File(DBCONFIG_PATH, 
                             aConfigFilename + strings[13]);
        Properties props = filterOutgoingConfiguration(aDbConfig);
        FileWriter writer = new FileWriter(file);
        try
        {
            props.store(writer, strings[45]);
        }
        finally
        {
            writer.close();
        }
    }

    /**
     * Move an existent database configuration into the active position.
     * The previously active configuration (if any) is renamed first and
     * restored if the switch fails.
     *
     * @param aConfigFilename   name of the configuration file.
     *
     * @throws IOException      if the configuration cannot be renamed.
     * @throws InvalidDbConfigException if the configuration is not valid.
     */
    public static void makeAlternateConfigurationActive(final String aConfigFilename)
    throws IOException, InvalidDbConfigException {

        // Validate the configuration before activating it.
        loadConfiguration(aConfigFilename);

        File backup = renameActiveConfiguration();
        File file = new File(DBCONFIG_PATH, strings[6]);
        try
        {
            File config = new File(DBCONFIG_PATH, aConfigFilename +
                                   strings[13]);
            if (!config.renameTo(file))
            {
                throw(new IOException(strings[11]+
                                      config+ strings[8]+ file+ ""));
            }
        }
        catch (IOException ioe)
        {
            if (backup != null)
            {
                if (file.exists()) file.delete();
                backup.renameTo(file);
            }
            throw ioe;
        }
    }

    /**
     * Rename the active configuration.  If the active configuration cannot
     * be read, then no changes are made.
     *
     * @return  the file with the renamed configuration, or null if nothing
     *          was renamed.
     *
     * @throws IOException if the file cannot be renamed.
     */
    private static File renameActiveConfiguration() throws IOException
    {
        File activeConfig = new File(DBCONFIG_PATH, strings[6]);
        if (!activeConfig.exists()) return null;
        String originalName = null;
        try
        {
            originalName = loadCurrentConfiguration().
                getProperty(strings[21]);
        }
        catch (InvalidDbConfigException idce)
        {
            return null;
        }

        if (originalName == null)
        {
            // Use the next free backup number.
            String num;
            int val = 1;
            File[] backupConfigFiles = DBCONFIG_PATH.listFiles(new FilenameFilter()
            {
                private final Matcher matcher = REGEX_BACKUP_FILENAME.matcher("");
                public boolean accept(final File aDir, final String aName)
                {
                    return matcher.reset(aName).matches();
                }
            });
            if (backupConfigFiles.length > 0)
            {
                List<Integer> backupConfigNums = new ArrayList<Integer>(backupConfigFiles.length);
                Matcher matcher = REGEX_BACKUP_FILENAME.matcher("");
                for (File file : backupConfigFiles)
                {
                    matcher.reset(file.getName()).find();
                    backupConfigNums.add(Integer.valueOf(matcher.group(1)));
                }
                Collections.sort(backupConfigNums);
                val = backupConfigNums.get(backupConfigNums.size() - 1).intValue() + 1;
            }
            num = val + "";
            File originalConfig = new File(DBCONFIG_PATH, strings[22] + num
                                           + strings[13]);
            if (!activeConfig.renameTo(originalConfig))
            {
                throw(new IOException(strings[12] + originalConfig + ""));
            }
            return originalConfig;
        }
        else
        {
            File originalConfig = new File(DBCONFIG_PATH, 
                                           originalName + strings[13]);
            if (!activeConfig.renameTo(originalConfig))
            {
                throw(new IOException(strings[12] + originalConfig + ""));
            }
            return originalConfig;
        }
    }

    /**
     * Delete the active configuration.
     *
     * @throws IOException if the file cannot be deleted.
     */
    public static void deleteActiveConfiguration() throws IOException
    {
        File activeConfig = new File(DBCONFIG_PATH, strings[6]);
        if (!activeConfig.delete())
        {
            throw(new IOException(strings[55]+
                                  activeConfig + ""));
        }
    }

    /**
     * Delete a configuration.
     *
     * @param aConfigFilename   name of the configuration.
     *
     * @throws IOException if the file cannot be deleted.
     */
    public static void deleteConfiguration(String aConfigFilename)
    throws IOException
    {
        File config = new File(DBCONFIG_PATH, aConfigFilename +
                               strings[13]);
        if (!config.delete())
        {
            throw(new IOException(strings[55]+
                                  config + ""));
        }
    }

    /**
     * Remove properties that are not written to a configuration file.
     *
     * @param aDbConfig     configuration to filter.
     */
    private static Properties filterOutgoingConfiguration(final DbConfiguration aDbConfig)
    {
        Properties props = aDbConfig.getProperties();
        props.remove(strings[29]);
        props.remove(strings[48]);
        return props;
    }

    //--------------------------------------------------------------------
    // Inner Class
    //--------------------------------------------------------------------

    /**
     * Signals that a database configuration is invalid.
     */
    public static class InvalidDbConfigException extends Exception
    {
        /**
         * Construct an exception with an associated cause.
         *
         * @param aCause    causing exception.
         */
        public InvalidDbConfigException(final Throwable aCause)
        {
            super(aCause);
        }

        /**
         * Construct an exception with a detail message and an associated cause.
         *
         * @param aMessage  detailed message.
         * @param aCause    causing exception.
         */
        public InvalidDbConfigException(final String aMessage, final Throwable aCause)
        {
            super(aMessage, aCause);
        }

        /**
         * Construct an exception with a detail message.
         *
         * @param aMessage  detailed message.
         */
        public InvalidDbConfigException(final String aMessage)
        {
            super(aMessage);
        }      

    }

    /**
     * Constructs a database schema key.
     *
     * @param aProductId  product ID.
     * @param aDbName      database name.
     * @return                      the key.
     */
    public static String getDbSchemaKey(final String aProductId, final String aDbName)
    {
        return aProductId + "" + aDbName;
    }


    /*
     * Single-character segments get an extra XOR before decoding.
     */
    private static char[] prepare(final String anEncodedString)
    {
        char[] cA = anEncodedString.toCharArray();
        if(cA.length < 2)
            cA[0] ^= 0x40;
        return cA;
    }

    /*
     * Reverses the positional XOR applied to the string table.
     */
    private static String decode(final char[] anEncodedCharArray)
    {
        char[] cA = anEncodedCharArray;
        for(int _i = 0; _i < cA.length; _i++)
            cA[_i] ^= (char)(_i % 7 == 0 ? 207 : _i % 7 == 1 ? 87 : _i % 7 == 2 ? 98 : _i % 7 == 3 ? 175 : _i % 7 == 4 ? 117 : _i % 7 == 5 ? 59 : 64);
        return new String(cA).intern();
    }

}
