/*
 * Boots the release daemon. On the calling thread it resolves a home directory, loads the
 * properties file and points Log4J at its configuration. It then fixes the instance UUID, native
 * library path, image directory and OCR data, and builds a Hibernate configuration. Database work
 * then runs on a separate thread: it retries a test connection until the database answers, checks
 * the schema version, registers this instance and its cluster, sets up licensing and starts batch
 * polling. The calling thread may park on the Main.class monitor until stop() releases it; the
 * static flags below carry that handshake, and stop() is reached through a shutdown hook or the
 * Stopper entry point.
 */
package scanserver.released;

import com.miriria.tc.model.object.IPageAnnotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

import scanclient.comm.ConfigConst;
import scanclient.model.BatchPersistConst;
import scanclient.model.UuidUtil;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.util.OsUtils;
import scanclient.util.StringUtils;

import daltetec.branding.Brand;
import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.ResourceSemaphore;
import daltetec.model.release.ImageOutputUtilsPdf;
import daltetec.ocr.TesseractEngineHelper;
import daltetec.ocr.TesseractEngineLoader;
import daltetec.util.ConfigurationProperty;
import daltetec.util.SafeMethods;

import scanserver.licensing.Licensing;
import scanserver.licensing.ResourceSemaphoreImpl;
import scanserver.model.ReleaseInstance;
import scanserver.released.dests.AnnotationImageManager;
import scanserver.util.PersistenceUtil;
import scanserver.util.UniqueDbidGenerator;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.NullSafeString;

/**
 * Holds only static state, so there is one daemon per JVM; the three nested starter classes differ
 * only in whether the start thread parks after start-up.
 */
public class Main {

    /**
     * Null until start() has pointed Log4J at its configuration file; the fatal-error handler in
     * start() checks for null and falls back to printing the stack trace.
     */
    private static Logger LOG;

    /**
     * System property naming the configuration file, resolved against the home directory;
     * released.properties is used when it is unset.
     */
    public static final String PROPERTY_CONFIGURATION_FILE = "released.configuration.file";

    /**
     * System property for the home directory; when it is not given, start() writes the resolved
     * canonical path back, so later readers such as the UUID file lookup and the new instance
     * record find it set.
     */
    public static final String PROPERTY_HOME_DIRECTORY = "released.home";

    /**
     * Read from the properties file rather than from system properties; names a Log4J file
     * relative to the home directory.
     */
    public static final String PROPERTY_LOG4J_CONFIGURATION = "logging.configuration.file";

    /**
     * Seconds between database connection attempts in the async start thread; missing or
     * non-numeric values fall back to 30.
     */
    public static final String PROPERTY_DB_CONNECT_RETRY = "released.db.connect.retry.secs";

    /**
     * Key under which the UUID is stored and then copied into the loaded properties, where
     * checkCreateInstanceRecord looks it up.
     */
    public static final String PROPERTY_INSTANCE_UUID = "released.instance.uuid";

    /**
     * System property naming the UUID file; when unset, uuid.properties in the home directory is
     * used.
     */
    public static final String PROPERTY_UUID_FILE = "released.uuid.file";

    /**
     * When set in the properties file this instance joins, or creates, the cluster of that name;
     * when unset, an existing membership is dropped.
     */
    public static final String PROPERTY_CLUSTER_NAME = "released.cluster.name";

    /**
     * Path of the rubberstamps archive, resolved against the JVM working directory when relative;
     * defaults to lib/rubberstamps.jar.
     */
    public static final String PROPERTY_RUBBERSTAMPS_ARCHIVE_PATH = "released.rubberstamps.archive.path";

    /**
     * Overrides the computed Tesseract base directory when non-empty.
     */
    public static final String PROPERTY_TESSERACT_BASE_DIR = "released.tesseract.base.dir";

    /**
     * Directory expected to hold the OCR kernel library; it is honoured only when that library
     * file is present there.
     */
    public static final String PROPERTY_NUANCE_BIN_PATH = "nuance.bin.path";

    public static final String PROPERTY_NUANCE_SOFT_TIMEOUT = "nuance.searchable.pdf.soft.timeout.sec";

    /**
     * Names of database configuration rows; loadServerProperties keeps only these two entries
     * among the scanapp.client. rows.
     */
    private static final String PARAM_CLIENT_BATCH_AUDIT = "scanapp.client.batch_audit";

    private static final String PARAM_DEFAULT_PAGE_DPI = "scanapp.client.default_page_dpi";

    /**
     * True when the start thread should park after start-up; the entry points set it before
     * start(), and stop() clears it under the Main.class monitor.
     */
    private static boolean startThreadShouldBlock;

    /**
     * True while the start thread is parked; stop() uses it to know whether there is a thread to
     * release, and waits until it drops back to false.
     */
    private static boolean startThreadBlocked = false;

    /**
     * Set at the beginning of stop() so the shutdown hook skips a second stop when stop() already
     * ran.
     */
    private static boolean stopped = false;

    /**
     * Created only when this instance is a cluster member, after full start-up; stopped in stop().
     */
    private static ClusterHeartbeat heartbeat = null;

    /**
     * Registered only when the license carries the OCR user limit; shut down in stop().
     */
    private static ResourceSemaphoreImpl semNuanceMaxUsers = null;

    /**
     * Default entry point; behaves like BlockingStarter, keeping the main thread parked until
     * stop() releases it.
     */
    public static void main(String[] args) throws Exception {
        startThreadShouldBlock = true;

        start();
    }

    /**
     * Runs the synchronous part of start-up and hands the database-dependent part to startAsync.
     * Any exception before that hand-off is fatal and ends the JVM with status 1. Afterwards it
     * registers the shutdown hook and, while startThreadShouldBlock is set, parks until stop()
     * clears it.
     */
    private static void start() {
        try {
            File propFile;

            // Establish home directory
            String homeDirname = System.getProperty(PROPERTY_HOME_DIRECTORY);
            File homeDir;
            // A home directory given on the command line must already exist as a readable
            // directory; forward slashes become the platform separator, so a Windows path may be
            // written with '/'.
            if (homeDirname != null) {
                // From command line
                homeDir = new File(homeDirname.replace('/', File.separatorChar));
                if (!homeDir.exists() || !homeDir.isDirectory() || !homeDir.canRead()) {
                    throw new RuntimeException("Specified home directory is inaccessible: "
                            + homeDir.getAbsolutePath());
                }
            } else {
                // Assume working directory
                homeDir = new File(".");
                // Canonicalising turns '.' into the absolute working directory, so logs and the
                // system property carry a real path.
                homeDir = homeDir.getCanonicalFile();

                // Put back in system property for later if somebody tries to read it
                System.setProperty(Main.PROPERTY_HOME_DIRECTORY, homeDir.getCanonicalPath());
            }

            String propFilename = System.getProperty(PROPERTY_CONFIGURATION_FILE);
            if (propFilename == null) {
                propFilename = "released.properties";
            }
            // The configuration file name is resolved against the home directory.
            propFile = new File(homeDir, propFilename);
            
            // Load properties early so that we may setup Logging
            if (!propFile.exists() || !propFile.canRead()) {
                throw new RuntimeException("Cannot access configuration file " + propFile.getAbsolutePath());
            }

            Properties props = new Properties();
            // The stream is closed in finally so a load failure does not leak the file handle; the
            // failure itself still ends start-up through the outer catch.
            InputStream in = new FileInputStream(propFile);
            try {
                props.load(in);
            } finally {
                SafeMethods.close(in);
            }

            // Setup Log4J
            String devFlag = System.getProperty("netbeans");
            // Development mode is on only when the dev-flag system property is exactly "true"; it
            // switches the Log4J file, the native library location, the Tesseract data and the
            // server paths.
            boolean isDevEnv = devFlag != null && devFlag.equals("true");
            
            // In development mode the Log4J entry from the properties is ignored; otherwise a
            // missing entry falls back to the default file name below, and either name is resolved
            // against the home directory.
            String log4jPropFilename = isDevEnv ? "log4j2-dev.properties" : props.getProperty(Main.PROPERTY_LOG4J_CONFIGURATION);
            if (log4jPropFilename == null) {
                log4jPropFilename = "log4j.default.properties";
            }

            File log4jPropFile = new File(homeDir, log4jPropFilename);
            
            // Log4J reads this property when the first logger is created, so it must be set before
            // LogManager.getLogger below.
            System.setProperty("log4j.configurationFile", log4jPropFile.getAbsolutePath());

            // This MUST go after the Log4J configuration
            LOG = LogManager.getLogger(Main.class);

            LOG.info("Release Daemon starting...");

            LOG.info(String.format("Java version: %s, architecture: %s",
                    System.getProperty("java.version"),
                    System.getProperty("os.arch")));

            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            List<String> jvmArgs = runtimeMXBean.getInputArguments();
            LOG.info(String.format("JVM arguments: %s", StringUtils.listToString(", ", jvmArgs)));

            LOG.info("Home directory is " + homeDir.getAbsolutePath());
            LOG.info(String.format("Loaded %d properties from file %s: %s", props.size(), propFile.getAbsolutePath(),
                    props));

            // Establish Instance UUID
            File uuidFile;
            // An explicit UUID file wins; otherwise the file sits in the home directory, read from
            // the system property that is set by this point in both branches above.
            if (System.getProperty(PROPERTY_UUID_FILE) != null) {
                uuidFile = new File(System.getProperty(PROPERTY_UUID_FILE));
            } else {
                uuidFile = new File(System.getProperty(PROPERTY_HOME_DIRECTORY), "uuid.properties");
            }
            LOG.debug("Using instance UUID file " + uuidFile);
            // The returned UUID is put into props, where checkCreateInstanceRecord finds this
            // instance's database record by it.
            String uuid = UuidUtil.readOrCreateAndSaveUuid(uuidFile, PROPERTY_INSTANCE_UUID);
            props.setProperty(PROPERTY_INSTANCE_UUID, uuid);

            // Configure jna.library.path
            final String JNA_LIB_PATH = "jna.library.path";
            final String JAVA_LIB_PATH = "java.library.path";

            String jnaPathStr = System.getProperty(JNA_LIB_PATH);
            // An explicit jna.library.path is kept as given; otherwise one is built from the
            // native library directory, placed ahead of java.library.path.
            if (jnaPathStr == null) {
                File nuanceLibDir = null;
                // In development mode native libraries come from the sibling native build output
                // for the current platform; otherwise from nativelib under the home directory.
                if (isDevEnv && OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
                    nuanceLibDir = new File("../nuance-lib-windows/dist/Debug/win32-x86-64");
                } else if (isDevEnv && OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
                    nuanceLibDir = new File("../nuance-lib-linux/dist/Debug/linux-x86-64");
                } else {
                    nuanceLibDir = new File(homeDir, "nativelib");
                }
                if (nuanceLibDir.exists()) {
                    // For example, with home /opt/rd and java.library.path /usr/lib this gives
                    // /opt/rd/nativelib:/usr/lib, with the directory in canonical form.
                    jnaPathStr = nuanceLibDir.getCanonicalPath() + File.pathSeparator + System.getProperty(JAVA_LIB_PATH);

                    // On Linux a found OCR binaries directory goes first;
                    // /usr/local/lib/nuance-omnipage-csdk-20.2 would give
                    // /usr/local/lib/nuance-omnipage-csdk-20.2:/opt/rd/nativelib:/usr/lib.
                    if (OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
                        File nuanceBinDir = locateNuanceBinDir(props.getProperty(PROPERTY_NUANCE_BIN_PATH));
                        if (nuanceBinDir != null) {
                            jnaPathStr = nuanceBinDir.getAbsolutePath() + File.pathSeparator + jnaPathStr;
                        }
                    }

                    LOG.info("Setting JNA Library Path to " + jnaPathStr);
                    System.setProperty(JNA_LIB_PATH, jnaPathStr);
                } else {
                    // Start-up continues without setting the property.
                    LOG.warn("Could not set JNA Library Path because native libraries directory does not seem to exist: "
                            + nuanceLibDir.getAbsolutePath());
                }
            } else {
                LOG.info("Using JNA Library Path " + jnaPathStr);
            }

            // The database settings live in persistence/db-conf, a sibling of the home directory.
            File dbConfDir = new File(homeDir, "../persistence/db-conf");
            Properties dbProps = PersistenceUtil.loadDbConfigProperties(dbConfDir, homeDir);
            String dbPwd = PersistenceUtil.getDatabasePassword(dbProps);

            // Loading the driver class registers it with DriverManager, which the async start
            // thread uses for its test connection.
            Class.forName(dbProps.getProperty("scanapp.jdbc.driver"));

            // Entries from the daemon's properties file override same-named database settings; the
            // hibernate.connection values set next override both.
            dbProps.putAll(props);

            // Hibernate connects through the BoneCP pool with the same driver, URL, user and
            // password as the test connection.
            dbProps.setProperty("hibernate.connection.provider_class", "com.jolbox.bonecp.provider.BoneCPConnectionProvider");
            dbProps.setProperty("hibernate.connection.driver_class", dbProps.getProperty("scanapp.jdbc.driver"));
            dbProps.setProperty("hibernate.connection.url", dbProps.getProperty("scanapp.jdbc.url.app"));
            dbProps.setProperty("hibernate.connection.username", dbProps.getProperty("scanapp.db.username"));
            dbProps.setProperty("hibernate.connection.password", dbPwd);

            // Only built here; HibernateUtil.initialize turns it into a working setup in the async
            // thread, once the schema version has been checked.
            Configuration hbConfig = new Configuration();
            hbConfig.setProperties(dbProps);
            hbConfig.addResource("auth.hbm.xml");
            hbConfig.addResource("index.hbm.xml");
            hbConfig.addResource("model.hbm.xml");
            hbConfig.addResource("release.hbm.xml");
            hbConfig.addResource("release-released.hbm.xml");
            hbConfig.addResource("stats.hbm.xml");
            hbConfig.addResource("workflow.hbm.xml");            
            hbConfig.addResource("classification.hbm.xml");             

            // scanapp.db.type must be present in the database settings, since equals is called on
            // its value directly.
            if (dbProps.getProperty("scanapp.db.type").equals("oracle")) {
                // Oracle does not seem to support storing empty strings. Configuring Hibernate
                // to properly deal with this.
                NullSafeString.enableEmptyStringTreatingForOracle();
            }

            // Finalize ImageStorageDirectory
            String imageDir = props.getProperty("released.page.image.directory");
            // The image directory gets a subfolder named by the database UUID: /data/images with
            // UUID 7f3a becomes /data/images/7f3a, and a separator is added only when missing.
            // Without a database UUID the configured directory is used unchanged.
            String dbuuid = dbProps.getProperty("scanapp.db.uuid");
            if (imageDir != null && dbuuid != null) {
                if (!imageDir.endsWith(File.separator)) {
                    imageDir += File.separator;
                }
                imageDir += dbuuid;
                props.setProperty("released.page.image.directory", imageDir);
                LOG.info("Image storage directory: " + imageDir);
            }
            // A missing setting is fatal; a missing directory is created, and failure to create it
            // is also fatal.
            if (imageDir == null) {
                throw new Exception("Property released.page.image.directory is not set in configuration file "
                        + propFile.getAbsolutePath());
            }
            File imageDirFile = new File(imageDir);
            if (!imageDirFile.exists()) {
                if (!imageDirFile.mkdirs()) {
                    throw new Exception("Cannot create non-existant Image storage directory: " + imageDir);
                }
            }

            // Hands the absolute image directory to the batch persistence layer before any batch
            // code runs.
            BatchPersistConst.init(imageDirFile.getAbsolutePath(), "", "", false);

            // Set default base path for tesseract data; in dev mode get it locally from the corresponding maven jar
            File tesBaseDir;
            // The default Tesseract data location is a sibling library directory in development
            // mode, otherwise add-ons/ocr-data next to the home directory; the property below
            // overrides either.
            if (isDevEnv) {
                tesBaseDir = new File(homeDir, "../../lib/v-tesseract-ocr").getCanonicalFile();
            } else {
                tesBaseDir = new File(homeDir, "../add-ons/ocr-data").getCanonicalFile();
            }
            String tesBaseDirProp = props.getProperty(Main.PROPERTY_TESSERACT_BASE_DIR);
            // An empty property counts as unset.
            if (tesBaseDirProp != null && !tesBaseDirProp.isEmpty()) {
                LOG.info(String.format("%s=%s", PROPERTY_TESSERACT_BASE_DIR, tesBaseDirProp));
                tesBaseDir = new File(tesBaseDirProp);
            }
            LOG.info("Using base Tesseract directory " + tesBaseDir.getAbsolutePath());

            // When no usable Tesseract files are found the daemon still starts, only without
            // Tesseract OCR.
            File tesDir = TesseractEngineLoader.checkGetTesseractFiles(homeDir, tesBaseDir);
            if (tesDir != null) {
                TesseractEngineHelper.initialize(tesDir);
            } else {
                LOG.warn("Tesseract directory not found, Tesseract OCR not available.");
            }

            // Initialize Nuance for the server environment
            ImageOutputUtilsPdf.initializeNuance(ImageOutputUtilsPdf.NuanceEnvironment.Server, null);

            // Pre-DB initializations
            initMiscPreDb(props);

            // ReleaseDaemon started early, before attempt to connect to DB
            ReleaseDaemon.initialize(props);

            // Retry delay for DB access
            int retrySecs;
            // A missing or unparsable retry value falls back to 30 seconds; a bad value is logged
            // as an error but is not fatal.
            if (props.getProperty(PROPERTY_DB_CONNECT_RETRY) != null) {
                try {
                    retrySecs = Integer.parseInt(props.getProperty(PROPERTY_DB_CONNECT_RETRY));
                } catch (NumberFormatException ex) {
                    LOG.error("Cannot parse property " + Main.PROPERTY_DB_CONNECT_RETRY + ", assuming default of 30 sec.",
                            ex);
                    retrySecs = 30;
                }
            } else {
                LOG.info("No value provided for property " + Main.PROPERTY_DB_CONNECT_RETRY
                        + ", assuming default of 30 sec.");
                retrySecs = 30;
            }

            LOG.info("Release Daemon started, will continue initializing asynchronously.");

            // Returns at once: database work continues on the Async Start Thread, so the daemon
            // process stays up while the database is down.
            startAsync(props, hbConfig, dbProps, dbPwd, retrySecs, isDevEnv);
        } catch (Exception ex) {
            // LOG is still null when the failure came before Log4J set-up, so the stack trace goes
            // to standard error instead.
            if (LOG != null) {
                LOG.error("Fatal Start-up Error!", ex);
            } else {
                // Assume that logger initialization failed
                ex.printStackTrace();
            }
            // Exiting here means the shutdown hook below is never registered for a failed start.
            System.exit(1);
        }

        // Runs stop() on JVM shutdown unless stop() already ran, so the daemon, Hibernate and the
        // heartbeat are shut down on normal exit or termination.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    stop();
                }
            }
        }, "ShutdownThread"));

        // The start thread marks itself parked and waits on Main.class until
        // startThreadShouldBlock is cleared; the while loop re-checks after spurious wakeups and
        // ignored interrupts. With NonBlockingStarter the loop body never runs.
        synchronized (Main.class) {
            while (startThreadShouldBlock) {
                startThreadBlocked = true;
                try {
                    Main.class.wait();
                } catch (InterruptedException ex) {
                    // Ignore
                }
            }
            // Clearing the flag and notifying wakes stop(), which waits on the same monitor until
            // it sees the start thread is no longer parked.
            startThreadBlocked = false;
            Main.class.notifyAll();
        }

        // Reached right after start-up when not blocking, or once stop() has released the parked
        // thread.
        LOG.info("Release Daemon main thread exits");
    }

    /**
     * Starts the Async Start Thread and returns; that thread owns the rest of start-up. Everything
     * it uses is passed in as final or effectively final values, so the anonymous class can
     * capture them.
     */
    private static void startAsync(final Properties props, final Configuration hbConfig, final Properties dbProps,
            final String dbPwd, final int retrySecs, boolean isDevEnv) {
        final String jdbcUrl = dbProps.getProperty("scanapp.jdbc.url.app");
        final String dbUser = dbProps.getProperty("scanapp.db.username");

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop repeats only through continue after a failed test connection; once a
                // connection opens, initialization runs once and the break ends the thread
                // whatever the outcome.
                do {
                    // Make sure we have a DB connection
                    try {
                        // The connection only proves the database is reachable and is closed at
                        // once; Hibernate opens its own pooled connections later.
                        Connection conn = DriverManager.getConnection(jdbcUrl, dbUser, dbPwd);
                        SafeMethods.close(conn);
                    } catch (SQLException ex) {
                        LOG.warn("Cannot establish connection to Database, will retry in " + retrySecs
                                + " sec. Caught exception is:", ex);
                        try {
                            // Waits retrySecs seconds, 30000 ms at the default, before the next
                            // attempt; an interrupt only cuts the wait short.
                            Thread.sleep(retrySecs * 1000);
                        } catch (InterruptedException ex1) {
                        }
                        continue;
                    }

                    LOG.info("Connection to Database established, finishing with initialization...");

                    try {
                        // The schema version is read with a password fetched again from the
                        // database settings, and it must equal ConfigConst.DBVERSION exactly, or
                        // initialization stops before Hibernate is set up.
                        String schemaVersion = PersistenceUtil.getDbSchemaVersion(dbProps,
                                dbProps.getProperty("scanapp.db.username"),
                                PersistenceUtil.getDatabasePassword(dbProps));
                        if (!schemaVersion.equals(ConfigConst.DBVERSION)) {
                            throw new Exception("Incompatible Schema version: '" + schemaVersion + "', expected: '"
                                    + ConfigConst.DBVERSION + "'");
                        }

                        // checkCreateInstanceRecord and loadServerProperties below open sessions
                        // through HibernateUtil, so this must come first.
                        HibernateUtil.initialize(hbConfig);

                        // Check and/or create record for our release instance
                        ReleaseInstance relInstance = checkCreateInstanceRecord(props, isDevEnv);

                        // Licensing
                        File webInfDir;
                        // Licensing files are read from the web server's WEB-INF, found relative
                        // to the JVM working directory; in development mode that is the server
                        // project's build output, which must exist.
                        if (isDevEnv) {
                            webInfDir = new File("../server/build/web/WEB-INF");
                            if (!webInfDir.exists()) {
                                throw new Exception("In development mode the server project must be built in order to run the Release Daemon!");
                            }
                        } else {
                            webInfDir = new File("../server/WEB-INF");
                        }

                        Properties licProps = new Properties();
                        File licPropFile = new File(webInfDir, Licensing.CONFIG_FILE_NAME);
                        // A missing licensing properties file leaves licProps empty and a read
                        // error is only logged; either way licUrl stays null and licensing is
                        // skipped.
                        if (licPropFile.exists()) {
                            try {
                                InputStream in = new FileInputStream(licPropFile);
                                try {
                                    licProps.load(in);
                                } finally {
                                    SafeMethods.close(in);
                                }
                            } catch (IOException ex) {
                                LOG.error("Error while loading Licensing properties file", ex);
                            }
                        }

                        URL licUrl = null;
                        String licFileProperty = licProps.getProperty(Licensing.CONFIG_PROP_LICENSE);
                        // The license file named in the licensing properties is resolved inside
                        // WEB-INF; licUrl only records that it exists, since Licensing.initialize
                        // receives the WEB-INF directory itself.
                        if (licFileProperty != null && !licFileProperty.isEmpty()) {
                            File licenseFile = new File(webInfDir, licFileProperty);
                            if (licenseFile.exists()) {
                                licUrl = new URL("file:" + licenseFile.getAbsolutePath());
                            }
                        }

                        if (licUrl != null) {
                            // Limits the Licensing logger to warnings before licensing runs.
                            Configurator.setLevel("Licensing", Level.WARN);
                            Licensing.initialize(LicenseAttribute.LicenseType.MIRIRIA_WEB_SERVER, webInfDir);

                            // Register ResourceSemaphore for Nuance, if any
                            Integer nuanceMaxUsers = (Integer) Licensing.getLicense()
                                    .getAttribute(LicenseAttribute.NUANCE_MAX_USERS);
                            // A license without the user-limit attribute registers no semaphore,
                            // and stop() then has none to shut down.
                            if (nuanceMaxUsers != null) {
                                LOG.info(String.format("Registering ResourceSemaphore for %s with max %d",
                                        LicenseAttribute.NUANCE_MAX_USERS.getId(), nuanceMaxUsers));
                                semNuanceMaxUsers = new ResourceSemaphoreImpl(LicenseAttribute.NUANCE_MAX_USERS,
                                        nuanceMaxUsers);
                                ResourceSemaphore.registerForAttribute(LicenseAttribute.NUANCE_MAX_USERS,
                                        semNuanceMaxUsers);
                            } else {                                
                                LOG.info("License does not include nuance");
                            }
                        }

                        // The returned Properties are not used here; the call matters for its copy
                        // of the two database settings into system properties. If it fails it logs
                        // and returns null, start-up goes on, and the lookups below fall back to
                        // false and 200 when no value is found.
                        loadServerProperties();
                        ReleaseDaemon.instance().setStatsEnabled(
                                ConfigConst.getBooleanProperty("batch_audit", false));

                        // Passes the default page DPI to worker JVMs as a -D option on the
                        // dispatcher's JVM option list; it is 200 when nothing is configured.
                        int dpi = ConfigConst.getIntegerProperty("default_page_dpi", 200);
                        ReleaseDispatcher.getInstance().getWorkerHelper().getJvmOptions()
                                    .add(String.format("-D%s=%d", "miriria_default_page_dpi", dpi));                        
                        
                        // Check if any Batches must be resumed
                        try {
                            // A stopping exception is rethrown so the outer handler ends
                            // initialization quietly without starting polling; any other error is
                            // logged and polling still starts.
                            ReleaseDaemon.instance().resumeLockedBatches();
                        } catch (Exception ex) {
                            if (ex instanceof ReleaseDaemonStoppingException) {
                                throw ex;                                
                            } else {
                                LOG.error("Error while resuming release of locked batches", ex);
                            }
                        }
                        // Start polling for other Batches
                        ReleaseDaemon.instance().startPollingForBatches();

                        // Only start heartbeat when full startup is done
                        if (relInstance instanceof ReleaseInstance.ReleaseClusterMember) {
                            // The heartbeat is created only for cluster members, and only after
                            // polling has started.
                            heartbeat = new ClusterHeartbeat(props, relInstance);
                            heartbeat.start();
                        }

                        LOG.info("Release Daemon successfully initialized");
                    } catch (Exception ex) {
                        // Exceptions caused by a stop are expected and not logged; any other
                        // failure leaves the daemon running but only partly initialized.
                        if (!(ex instanceof ReleaseDaemonStoppingException)) {
                            LOG.error("Error while initializing -- RELEASE DAEMON NOT PROPERLY STARTED!!!", ex);
                        }
                    }

                    // Once the DB was reachable, initialization is attempted only once
                    break;
                } while (true);
            }
        }, "Async Start Thread").start();
    }

    /**
     * Finds or creates this instance's record by UUID inside one transaction, creates the named
     * cluster when it is missing, and brings cluster membership in line with the configuration.
     * Any failure rolls back and is rethrown as a RuntimeException, with checked exceptions
     * wrapped; the session is always closed.
     */
    private static ReleaseInstance checkCreateInstanceRecord(Properties config, boolean isDevEnv) throws IOException {
        String uuid = config.getProperty(PROPERTY_INSTANCE_UUID);

        String clusterName = config.getProperty(PROPERTY_CLUSTER_NAME);

        Session session = HibernateUtil.getSession();
        try {
            session.beginTransaction();
            try {
                ReleaseInstance.ReleaseCluster cluster = null;
                // Clusters are matched by name, and a new one gets a fresh UUID; without a cluster
                // name no cluster is looked up.
                if (clusterName != null) {
                    cluster = (ReleaseInstance.ReleaseCluster) session
                            .createQuery("from ReleaseInstance$ReleaseCluster where name = :clusterName")
                            .setString("clusterName", clusterName)
                            .uniqueResult();

                    if (cluster == null) {
                        cluster = new ReleaseInstance.ReleaseCluster(UuidUtil.generateUuid(), clusterName, null);
                        session.save(cluster);
                        LOG.info(String.format("Created new release cluster instance with name=%s, uuid=%s",
                                clusterName, cluster.getUuid()));
                    } else {
                        LOG.info(String.format(
                                "Loaded from DB release cluster instance with name=%s, id=%d, uuid=%s, number of members=%d",
                                clusterName, cluster.getId(), cluster.getUuid(), cluster.getClusterMembers().size()));
                    }
                }
                
                // Collected before the instance query so that both a new record and an existing
                // one receive the current plugin version text.
                String pluginVersionInfo = getPluginVersionInfo();
                
                ReleaseInstance instance = (ReleaseInstance) session
                        .createQuery("from ReleaseInstance where uuid = :uuid")
                        .setString("uuid", uuid)
                        .uniqueResult();
                // A new record uses the local canonical host name as its name and the home
                // directory as its working directory, and is created as a cluster member when a
                // cluster is configured.
                if (instance == null) {
                    LOG.info(String.format("No release instance exists in the DB with uuid=%s", uuid));

                    String hostName = InetAddress.getLocalHost().getCanonicalHostName();
                    String homeDir = System.getProperty(PROPERTY_HOME_DIRECTORY);
                    if (cluster != null) {
                        instance = new ReleaseInstance.ReleaseClusterMember(uuid, hostName, null, hostName,
                                homeDir, cluster, pluginVersionInfo);
                        LOG.info(String.format(
                                "Created new relase cluster member instance with name=%s, uuid=%s, homeDir=%s",
                                hostName, uuid, homeDir));
                    } else {
                        instance = new ReleaseInstance(uuid, hostName, null, hostName, homeDir, pluginVersionInfo);
                        LOG.info(String.format("Created new relase instance with name=%s, uuid=%s, homeDir=%s", hostName,
                                uuid, homeDir));
                    }
                    session.save(instance);
                } else {
                    // update version info
                    int updInfoCount = session
                        .createSQLQuery("update ComponentInstances   set versionInfo = :pluginVersionInfo where id = :relInstanceId")
                            .setString("pluginVersionInfo", pluginVersionInfo)
                            .setLong("relInstanceId", instance.getId())
                            .executeUpdate();
                    // Each update must hit exactly the one row of this instance; any other count
                    // aborts the transaction through the catch below.
                    if (updInfoCount != 1) {
                        throw new RuntimeException("Error updating ReleaseInstance record");
                    }
                    LOG.info("Updated plugin versioning information (json) in DB");

                    // Instance exists in DB
                    LOG.info(String.format("Loaded from DB relase instance with name=%s, id=%d, uuid=%s, homeDir=%s",
                            instance.getName(), instance.getId(), instance.getUuid(), instance.getWorkingDir()));

                    // An existing record moves into the configured cluster when it is standalone
                    // or belongs to another cluster; the check compares object identity, which
                    // Hibernate keeps unique per row within one session.
                    if (cluster != null) {
                        if (!(instance instanceof ReleaseInstance.ReleaseClusterMember)
                                || ((ReleaseInstance.ReleaseClusterMember) instance).getCluster() != cluster) {
                            LOG.info("Instance joining cluster " + clusterName);
                            // The subtype is held in the row's compType and clusterId columns, so
                            // membership is changed with native SQL instead of by changing the
                            // mapped object's class.
                            int updCount = session
                                    .createSQLQuery("update ComponentInstances   set compType = 'M', clusterId = :clusterId where id = :relInstanceId")
                                    .setLong("clusterId", cluster.getId())
                                    .setLong("relInstanceId", instance.getId())
                                    .executeUpdate();
                            if (updCount != 1) {
                                throw new RuntimeException("Error updating ReleaseInstance record");
                            }

                            // Force refetching of this Instance
                            session.flush();
                            // Flushing writes pending session changes first, and evicting drops
                            // the cached object, so the load builds a fresh object of the member
                            // subclass from the updated row.
                            session.evict(instance);
                            instance = (ReleaseInstance) session.load(ReleaseInstance.ReleaseClusterMember.class, instance.getId());
                        }
                    } else {
                        // With no cluster configured, an existing member record is turned back
                        // into a standalone instance the same way.
                        if (instance instanceof ReleaseInstance.ReleaseClusterMember) {
                            LOG.info("Instance leaving cluster "
                                    + ((ReleaseInstance.ReleaseClusterMember) instance).getCluster().getName());
                            int updCount = session
                                    .createSQLQuery("update ComponentInstances   set compType = 'S', clusterId = null where id = :relInstanceId")
                                    .setLong("relInstanceId", instance.getId())
                                    .executeUpdate();
                            if (updCount != 1) {
                                throw new RuntimeException("Error updating ReleaseInstance record");
                            }

                            // Force refetching of this Instance
                            session.flush();
                            session.evict(instance);
                            instance = (ReleaseInstance) session.load(ReleaseInstance.class, instance.getId());
                        }
                    }
                }

                session.getTransaction().commit();

                // The ReleaseDaemon is given its instance only after the commit has succeeded.
                ReleaseDaemon.instance().setReleaseInstanceInfo(instance);

                return instance;
            } catch (Exception ex) {
                SafeMethods.rollback(session.getTransaction());

                if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }

                throw new RuntimeException(ex);
            }
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * Reads the client configuration rows with the scanapp.client. prefix, keeps only the
     * batch-audit and default-DPI entries and copies them into system properties through
     * ConfigConst. Nothing is written, so the transaction is always rolled back in finally; any
     * error is logged and yields null.
     */
    private static Properties loadServerProperties() {

        Session session = HibernateUtil.getSession();
        try {
            session.beginTransaction();

            ConfigurationProperties confProps = ConfigurationProperties.loadFromDb(null, "scanapp.client.", session);

            Properties props = new Properties();
            for (ConfigurationProperty cp : confProps.values()) {
                if (PARAM_CLIENT_BATCH_AUDIT.equals(cp.getName()) || PARAM_DEFAULT_PAGE_DPI.equals(cp.getName())) {
                    props.setProperty(cp.getName(), cp.getValue());
                }
            }
            ConfigConst.copyPropertiesToSystemProperties(props);
            return props;
        } catch (Exception e) {
            LOG.error("Error trying to read configuration parameters from DB", e);
            return null;
        } finally {
            SafeMethods.rollback(session.getTransaction());
            SafeMethods.close(session);
        }
    }

    /**
     * Builds JSON-style array text from every META-INF/MANIFEST.MF on the class path whose main
     * attributes name a plugin destination. Each entry has dn, plus iv and cv from
     * Implementation-Version and Compatibility-Version when present. For one manifest with
     * destination A and version 1.0 the result is [{"dn": "A","iv": "1.0"},], every entry keeping
     * its trailing comma.
     */
    private static String getPluginVersionInfo() { 
        
        String versionInfo = null;
        
        Enumeration<URL> resources = null;
        try {
            resources = Main.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        } catch (IOException ex) {
            LOG.error("getPluginInfo -> Error while trying to get the manifest resources: " + ex.getMessage());
            return null;
        }

        if (resources != null) {
            versionInfo = "[";
            // Manifests without the destination attribute contribute nothing; an error on any
            // single manifest abandons the whole result with null.
            while(resources.hasMoreElements()) {                
                InputStream inputStream = null;
                
                try {
                    inputStream = resources.nextElement().openStream();
                    
                    final Manifest manifest = new Manifest(inputStream);
                    final Attributes mainAttribs = manifest.getMainAttributes();
                    
                    final String pluginDestinationName = mainAttribs.getValue("Plugin-Destination-Name");                                  
                    if (pluginDestinationName!=null && !pluginDestinationName.isEmpty()) {
                        versionInfo += "{";
                        versionInfo += "\"dn\": \"" + pluginDestinationName + "\"";
                        
                        final String implementationVersion = mainAttribs.getValue("Implementation-Version");   
                        if (implementationVersion!=null && !implementationVersion.isEmpty()) {                    
                            versionInfo += ",\"iv\": \"" + implementationVersion + "\"";
                        }
                                               
                        final String compatibilityVersion = mainAttribs.getValue("Compatibility-Version");   
                        if (compatibilityVersion!=null && !compatibilityVersion.isEmpty()) {                    
                            versionInfo += ",\"cv\": \"" + compatibilityVersion + "\"";
                        }                        
                        versionInfo += "},";
                    }
                } catch (IOException ex) {
                    LOG.error("getPluginInfo -> Error while parsing manifest resources: " + ex.getMessage());
                    return null;                    
                } finally {
                    SafeMethods.close(inputStream);
                }                
            }
            versionInfo += "]";
            // With no plugin entries the stored text is empty rather than [].
            if (versionInfo.equals("[]")) {
                versionInfo = "";
            }
            LOG.info("Found plugin versioning information (json): " + versionInfo);
        }
        return versionInfo;
    }
    
    
    /**
     * Set-up that needs no database: the counter-variable callback for dynamic fields, annotation
     * property defaults, the rubberstamps archive and a check that branding resources load.
     */
    private static void initMiscPreDb(Properties props) {
        DynaFieldEvaluator.registerDefaultEvalCallback(
                DynaFieldEvaluator.createEvalCBForCounterVAR(UniqueDbidGenerator.getDbICounterVarCB()));

        // Make sure to initialize IPageAnnotation default (scan) properties.
        IPageAnnotation.PROPERTY_ARROW_SIZE.getName();

        String rsPath = props.getProperty(PROPERTY_RUBBERSTAMPS_ARCHIVE_PATH, "lib/rubberstamps.jar");
        File rsFile = new File(rsPath);
        // A missing archive is only warned about, and AnnotationImageManager is then initialized
        // with null.
        if (!rsFile.exists()) {
            LOG.warn(String.format(
                    "The rubberstamps archive file %s does not exist. Please check your configuration file",
                    rsFile.getAbsolutePath()));
            rsFile = null;
        } else {
            LOG.info(String.format("Using rubberstamps from archive file: %s", rsFile.getAbsolutePath()));
        }
        AnnotationImageManager.init(rsFile);

        // Check that the product name can be loaded during release daemon start
        String productName = Brand.getInstance().getString(Brand.PRODUCT_NAME);
        LOG.info("Successfully read product name: " + productName);
    }

    /**
     * Returns the directory to prepend to the native library path, or null. A configured path is
     * accepted only when it holds the platform's kernel library file; otherwise on Linux the
     * newest nuance-omnipage-csdk directory under /usr/local/lib is chosen, and other platforms
     * give null.
     */
    private static File locateNuanceBinDir(String nuanceBinPath) {
        if (!StringUtils.nullOrEmpty(nuanceBinPath)) {
            // if Nuance.bin.path is specified in configuration, check that it's valid
            LOG.info(String.format("Using %s=%s", PROPERTY_NUANCE_BIN_PATH, nuanceBinPath));
            // check whether the indicated directory contains a kernel library
            String kernelFileName = null;
            if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
                kernelFileName = "KernelAPI.dll";
            } else if (OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
                kernelFileName = "libkernelapi.so";
            } else {
                // Other platforms are not supported
                return null;
            }

            File nuanceBinDir = new File(nuanceBinPath);
            File kernelFile = new File(nuanceBinDir, kernelFileName);
            if (kernelFile.exists()) {
                return nuanceBinDir;
            }
        }

        // Search standard locations in platform-specific manner
        if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
            return null;
        } else if (OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
            // Names such as nuance-omnipage-csdk-20.2 or nuance-omnipage-csdk-lib64-21.0-3 match,
            // with the major and minor version captured by group name.
            final Pattern pat = Pattern.compile("nuance-omnipage-csdk(-\\w+)?-(?<vMajor>\\d+)\\.(?<vMinor>\\d+)(?:-[0-9.]+)?");
            Comparator<File> comp = new Comparator<File>() {

                @Override
                public int compare(File f1, File f2) {
                    try {
                        Matcher m1 = pat.matcher(f1.getName());
                        Matcher m2 = pat.matcher(f2.getName());
                        if (m1.matches() && m2.matches()) {
                            // Versions combine as major*1000000+minor and compare in reverse, so
                            // 21.0 (21000000) sorts before 20.2 (20000002); when either name does
                            // not match or parsing fails, names compare in reverse string order.
                            int v1 = Integer.parseInt(m1.group("vMajor")) * 1000000 + Integer.parseInt(m1.group("vMinor"));
                            int v2 = Integer.parseInt(m2.group("vMajor")) * 1000000 + Integer.parseInt(m2.group("vMinor"));
                            return v2 - v1;
                        }
                        return f2.getName().compareTo(f1.getName());
                    } catch (Exception e) {
                        return f2.getName().compareTo(f1.getName());
                    }
                }
            };

            // compose a descending order of the found nuance-omnipage-csdk... directories
            // in order to choose always the most recent one
            Optional<File> maybeDir = Arrays.stream(
                    new File("/usr/local/lib").listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.startsWith("nuance-omnipage-csdk");
                        }
                    }))
                    .sorted(comp)
                    .findFirst();

            // When no directory matches, the result is null and Nuance is reported as not
            // installed.
            File nuanceBinDir = maybeDir.isPresent() ? maybeDir.get() : null;
            if (nuanceBinDir != null) {
                LOG.info(String.format("Found Nuance binaries directory: %s", nuanceBinDir.getAbsolutePath()));
            } else {
                LOG.info("Nuance is not installed");
            }
            return nuanceBinDir;
        } else {
            return null;
        }
    }

    /**
     * Shuts down in order: the daemon, batch polling, the licensing semaphore, Hibernate and the
     * heartbeat, and finally releases the parked start thread. Errors from polling and Hibernate
     * shutdown are logged so the remaining steps still run.
     */
    private static void stop() {
        stopped = true;

        LOG.info("Stopping Release Daemon...");

        ReleaseDaemon.instance().shutdown();
        
        try {
            ReleaseDaemon.instance().stopPolling();
        } catch (Exception ex) {
            LOG.error("Error while stopping Release Daemon", ex);
        }
        
        if (semNuanceMaxUsers != null) {
            semNuanceMaxUsers.shutdown();
        }

        try {
            LOG.info("Shutting down Hibernate");
            HibernateUtil.shutdown();
        } catch (Exception ex) {
            LOG.error("Error while shutting down Hibernate", ex);
        }

        if (heartbeat != null) {
            heartbeat.stopRunning();
        }

        LOG.debug("Stopping startup thread, if any...");
        // If the start thread is not parked, either because it never blocks or has not reached the
        // wait yet, there is nothing to release and stop() returns at once, skipping the final log
        // line.
        synchronized (Main.class) {
            if (!startThreadBlocked) {
                LOG.debug("No startup thread to stop, exiting.");
                return;
            }

            // Clears the flag and wakes the start thread, then waits until it reports back by
            // clearing startThreadBlocked and notifying; the loop repeats if the wait ends early.
            while (startThreadBlocked) {
                startThreadShouldBlock = false;

                LOG.debug("Notifying startup thread...");
                Main.class.notifyAll();

                LOG.debug("Will wait to be notified back by exiting startup thread...");
                try {
                    Main.class.wait();
                    LOG.debug("Notified back by exiting startup thread...");
                } catch (InterruptedException ex) {
                    // Ignore
                }
            }

            LOG.debug("Startup thread stopped.");
        }

        LOG.info("Release Daemon stopped.");
    }

    /**
     * Starts without parking the calling thread, so start() returns once the async start thread is
     * launched.
     */
    public static class NonBlockingStarter {

        public static void main(String[] args) throws Exception {
            startThreadShouldBlock = false;

            start();
        }
    }

    /**
     * Same as Main.main: the calling thread stays parked until stop() releases it.
     */
    public static class BlockingStarter {

        public static void main(String[] args) throws Exception {
            startThreadShouldBlock = true;

            start();
        }
    }

    /**
     * Calls stop() directly rather than through the shutdown hook; the stopped flag it sets keeps
     * a hook in the same JVM from running stop() again.
     */
    public static class Stopper {

        public static void main(String[] args) throws Exception {
            stop();
        }
    }
}
