/*
 * Brings the web application up when the servlet container starts it and takes it down again when
 * it stops. contextInitialized reads the environment and configuration directory, configures
 * logging, sets up native imaging and OCR libraries, builds a pooled data source and binds it in
 * its own JNDI subcontext. The OfflineDataSource wrapper queues the Hibernate setup and the server
 * start as init jobs and runs them when it goes online. contextDestroyed undoes these steps in
 * roughly reverse order, guarding each one so that a failure does not skip the rest. All literal
 * text comes from the STRINGS table filled by the static initializer.
 */
package scanserver;

import appconfig.DBProperties;
import appconfig.PropertiesConst;

import com.miriria.tc.model.object.IPageAnnotation;
import com.jolbox.bonecp.BoneCPDataSource;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

import persistence.HbUtil;
import persistence.PersistenceFacade;
import persistence.SQLDBType;

import scanclient.comm.ConfigConst;
import scanclient.comm.ObfNoFlow;
import scanclient.model.pdf.PdfRenderer_PDFium;
import scanclient.util.ImageUtils_OpenCV;
import scanclient.util.MSOfficeUtils_Jacob;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

import daltetec.graphics.NImage;
import daltetec.graphics.TurboJpegUtil;
import daltetec.ocr.TesseractEngineHelper;
import daltetec.ocr.TesseractEngineLoader;
import daltetec.util.Errors;
import daltetec.util.Log4j2Server;
import daltetec.util.SafeMethods;
import daltetec.util.SensitiveLogger;
import daltetec.util.Throwing;

import scanserver.clientapi.RestServlet;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.ocr.NuanceEng;
import scanserver.graphics.pdf.NImageFreeImageNativeDelegate;
import scanserver.itw.Environment;
import scanserver.itw.model.DatabaseInfo;
import scanserver.managers.NodeStateManager;
import scanserver.managers.ManagerRegistry;
import scanserver.restapi.itw.ApiVersion10;
import scanserver.util.BoneCPDelegatingDataSource;
import scanserver.util.OfflineDataSource;
import scanserver.util.PersistenceUtil;
import scanserver.util.hibernate.NullSafeString;

/**
 * This class is responsible for correct initialization and shutdown of the whole WebApp.
 */
@ObfNoFlow
public class WebAppLifecycleListener implements ServletContextListener {
  /**
   * The logger is looked up on each call instead of being kept in a static field, so loading this
   * class creates no logger before initializeLogging has set the log4j system properties.
   */
  static Logger logger() {return LogManager.getLogger(WebAppLifecycleListener.class);}

  /**
   * Set at the start of contextInitialized; the other methods read the webapp directory derived
   * from it.
   */
  private ServletContext servletCtx;
  /**
   * Root of the deployed webapp, taken from getRealPath(""). Relative config, Tesseract, JDBC and
   * logger paths are resolved against it.
   */
  private File webappDir;
  private boolean isDevEnv;
  /**
   * JNDI subcontext that holds the webapp path and the data source. It stays null if startup fails
   * before it is created, and contextDestroyed checks for that before unbinding.
   */
  private Context ownCtx;
  /**
   * Filled by loadDatabaseProperties and then read by prepareDataSource and initializeHibernate,
   * so it must be loaded before either of them runs.
   */
  private Properties dbConfig;
  /**
   * Created only in initializeServer, so it is still null at shutdown if the server never started.
   */
  private Log4j2Server logServer;

  /**
   * Lookup table for every literal used in this class, indexed by fixed position. It is assigned
   * once, at the end of the static initializer.
   */
  private static final String[] STRINGS;

  // Decodes the string table used by this class
  static {
    // The array has 122 slots, and the highest index used in this class is 121.
    String[] decoded = new String[122];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The char is used as a number and gives the length of the current chunk. After each chunk,
    // pos advances by that length onto a length char for the next chunk, and the following pos++
    // steps past it.
    char chunkLength = ';';
    int pos = -1;
    outer: while (true) {
      // Two sections are read in turn. Stage -1 uses one key on the first data section; when that
      // section runs out, the data is reset and stage 0 uses a second key.
      int key = 37;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(chars).intern();
            switch (stage) {
              case 0:
                decoded[count++] = value;
                // At the end of the last section the table is published and FILE_SEP is derived
                // from it, so FILE_SEP can only be set after STRINGS is complete.
                if ((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  break;
                }
                STRINGS = decoded;
                FILE_SEP = System.getProperty(STRINGS[103]).charAt(0);
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < dataLength) {
                  chunkLength = data.charAt(pos);
                  continue outer;
                }
                data = "";
                dataLength = "".length();
                chunkLength = '+';
                pos = -1;
                break;
            }
            key = 20;
            pos++;
            chunk = data.substring(pos, pos + chunkLength);
            stage = 0;
            break;
          }
          int mask;
          // The mask repeats every seven characters. Each char is XORed with key ^ mask, and XOR
          // applied twice with the same value gives back the input.
          switch (index % 7) {
            case 0:
              mask = 113;
              break;
            case 1:
              mask = 84;
              break;
            case 2:
              mask = 6;
              break;
            case 3:
              mask = 101;
              break;
            case 4:
              mask = 3;
              break;
            case 5:
              mask = 127;
              break;
            default:
              mask = 77;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }
  
  @Override
  public void contextInitialized(final ServletContextEvent sce) {
    // Until initializeLogging has run, progress goes to standard output instead of the logger.
    System.out.println(STRINGS[102]);
    // Forces initialization of the annotation model class
    IPageAnnotation.Property arrowSize = IPageAnnotation.PROPERTY_ARROW_SIZE;

    System.out.println(STRINGS[3]);
    servletCtx = sce.getServletContext();      
    System.out.println(STRINGS[23] + new File("").getAbsolutePath());
    
    System.out.println(STRINGS[74]);
    webappDir = new File(servletCtx.getRealPath(""));
    System.out.println(STRINGS[37] + webappDir.getAbsolutePath());
    
    System.out.println(STRINGS[27]);

    // This flag selects the development layout for the config directory, logger files and
    // Tesseract home, and turns sensitive logging on.
    isDevEnv = AppScope.isDevEnv;

    try {
      System.out.println(STRINGS[111]);
      // Two string entries are read from this context later: one is only printed, the other names
      // the custom config directory.
      Context c = (Context) new InitialContext().lookup(STRINGS[112]);
      System.out.println(STRINGS[93]);
      ownCtx = initializeJndiSubcontext();
      System.out.println(STRINGS[101]);
      ownCtx.bind(STRINGS[58], webappDir.getAbsolutePath());

      System.out.println(STRINGS[64]);
      Environment env;
      // getResourceAsStream gives null for a missing resource, and Environment.valueOf rejects a
      // missing or unknown name. Either failure reaches the outer catch and aborts startup.
      try (InputStream input = sce.getServletContext().getResourceAsStream(STRINGS[118])) {
        Properties p = new Properties();
        p.load(input);
        env = Environment.valueOf(p.getProperty(STRINGS[24]));
      }

      System.out.println(STRINGS[21]);
      final boolean clientServer = Environment.CLIENTSERVER == env;
      System.out.println(STRINGS[59] + (String) c.lookup(STRINGS[11]));

      //Resolve configuration dir
      File confDir = resolveCustomConfigDir(isDevEnv, (String) c.lookup(STRINGS[29]));
            
      System.out.println(STRINGS[75] + confDir.getAbsolutePath());
      System.out.println(STRINGS[95]);
      // This must run before the first logger() call below so that log4j starts from the chosen
      // configuration.
      initializeLogging(isDevEnv, confDir.getAbsolutePath());
      initializeSensitiveLogging();

      logger().info(STRINGS[57]);
      logger().info(STRINGS[28] + env);
      logger().info(STRINGS[1] + webappDir.getAbsolutePath());
      if (isDevEnv) {
        logger().info(STRINGS[65]);
      }

      logger().info(STRINGS[19], ConfigConst.SVC_HTML_WEB_API_VERSIONS);
      // Later steps read these values from AppScope; initializeServer checks the active
      // environment, for example.
      AppScope.setCustomConfigDirPath(confDir.getAbsolutePath());
      AppScope.setWebAppPath(webappDir.getAbsolutePath());
      AppScope.setActiveEnvironment(env);

      ObjUtils.initializeXStream();
      ObjUtils.initializeXStreamJson();

      PropertiesConst.initializeConfigProperties(isDevEnv);

      //Initialize core service URL
      if (clientServer) {
        // The core service URL and API pool are set up only in the client-server environment.
        AppScope.setCoreServiceUrl(AppScope.getAppProperties().getCoreSvcUrl());
        AppScope.initApiPool(AppScope.getCoreServiceUrl());
      }

      ImageUtils_OpenCV.init();
      MSOfficeUtils_Jacob.setDisabled(true);

      logger().info(STRINGS[104]);
      // The Nuance library path is searched under the webapp or the configured binaries path. The
      // availability flag is stored whether or not a path is found, and the log line gets an empty
      // suffix when it is found or an extra phrase when it is not.
      Optional<Path> nuanceLibPath = NuanceEng.locateNuanceLibPath(webappDir, AppScope.getNuanceProperties().getNuanceBinariesPath());
      if (nuanceLibPath.isPresent()) {
        NuanceEng.setupJnaLibraryPathForNuance(nuanceLibPath.get());
      }
      AppScope.getNuanceProperties().setNuanceAvailable(nuanceLibPath.isPresent());
      logger().info(String.format(STRINGS[14], nuanceLibPath.isPresent() ? "" : STRINGS[26]));

      // A missing Tesseract setup only logs a warning and does not stop startup.
      checkForTesseractAvailability();
      
      //Initialize managers
      ManagerRegistry.getInstance();
      
      // Initialize database
      dbConfig = loadDatabaseProperties();
      // Database startup is split in two. The pool and its JNDI binding are created now, while the
      // Hibernate setup and initializeServer are queued as init jobs on the OfflineDataSource and
      // run when it goes online.
      OfflineDataSource ds = prepareDataSource();
      if (ds == null) {
        initializeServer();
      } else {
        logger().debug(STRINGS[22]);
        boolean hibernateReady = initializeHibernate(ds);
        // initializeServer throws IOException, so it is wrapped into a Runnable that rethrows; it
        // is queued after the Hibernate job.
        ds.addInitJob(new OfflineDataSource.InitJob(Errors.rethrow().wrap((Throwing.Runnable) this::initializeServer), STRINGS[13]));
        ds.goOnline(hibernateReady);
      }
    } catch (Exception e) {
      // Every startup failure is logged and then propagated as a RuntimeException, unchanged or
      // wrapped, so the container sees the deployment as failed.
      logger().error(STRINGS[88], e);
      if (e instanceof RuntimeException) {
        throw (RuntimeException)e;
      }
      throw new RuntimeException(e);
    }
  }

  /**
   * An absolute path is used as it is. A relative path is resolved against webappDir in
   * production, for example "conf" becomes webappDir/conf. In development a fixed subdirectory of
   * webappDir is used and the given value is ignored. A directory that does not exist aborts
   * startup.
   */
  private File resolveCustomConfigDir(boolean isDevEnv, String restCustomCfgDir) {
    File customConfDir;
    
    if (Paths.get(restCustomCfgDir).isAbsolute()) {
      customConfDir = new File(restCustomCfgDir);
    } else {
      if (isDevEnv) {
        customConfDir = new File(webappDir, STRINGS[33]);
      } else {
        customConfDir = new File(webappDir, restCustomCfgDir);
      }
    }

    if (!customConfDir.exists()) {
      throw new RuntimeException(STRINGS[78] + customConfDir.getAbsolutePath());
    }
    return customConfDir;
  }
  
  private void initializeServer() throws IOException {
    // The actual port is read back from getListenPort() rather than fixed, and it is put into the
    // dispatcher properties before GraphicsProcessor.initialize receives them.
    logServer = Log4j2Server.createCustomSocketServer(0, 50, InetAddress.getByName(STRINGS[76]));
    logger().debug(STRINGS[55] + logServer.getListenPort());

    Properties dispatcherProps = AppScope.getAppProperties().getDispatcherProperties();
    dispatcherProps.put(STRINGS[69], Integer.toString(logServer.getListenPort()));
    
    GraphicsProcessor.initialize(dispatcherProps);
    
    ConfigConst.copyPropertyToSystemProperties(STRINGS[116], Boolean.toString(true));
    
    // PDFRenderer initialization
    PdfRenderer_PDFium.initSingleton(AppScope.getJanitor(), true);
    NImage.setNativeDelegate(new NImageFreeImageNativeDelegate());
    TurboJpegUtil.loadNativeLibs();

    // The REST API is registered and the managers are started only after the graphics, PDF and
    // JPEG native parts are initialized.
    RestServlet.addRestApi(new ApiVersion10(AppScope.getActiveEnvironment()));

    ManagerRegistry.getInstance().start();

    // Node state tracking runs only in the client-server environment, matching the check in
    // contextDestroyed.
    if (AppScope.getActiveEnvironment() == Environment.CLIENTSERVER) {
      NodeStateManager.initialize();
      NodeStateManager.getInstance().start();
    }
  }
  
  private void checkForTesseractAvailability() {
    try {
      File tesseractHomeDir;
      // The default Tesseract home depends on the layout. A non-empty configured base dir replaces
      // it, either as an absolute path or relative to webappDir.
      if (isDevEnv) {
        tesseractHomeDir = new File(webappDir, STRINGS[48]).getCanonicalFile();
      } else {
        tesseractHomeDir = new File(webappDir, STRINGS[6]).getCanonicalFile();
      }
      
      String tess4jProp = AppScope.getAppProperties().getTesseractBaseDir();
      if (tess4jProp != null && !tess4jProp.isEmpty()) {
        logger().info(STRINGS[35], tess4jProp);
        
        Path tessPath = Paths.get(tess4jProp);
        if (tessPath.isAbsolute()) {
          tesseractHomeDir = new File(tess4jProp);
        } else {
          tesseractHomeDir = new File(webappDir, tess4jProp);
        }
      }
      logger().info(STRINGS[7] + tesseractHomeDir.getAbsolutePath());
      
      final File tntDir = new File(webappDir, STRINGS[87]);

      // A null result means no usable Tesseract files were found. OCR is then left uninitialized
      // and AppScope gets no Tesseract dir.
      File tesseractDir = TesseractEngineLoader.checkGetTesseractFiles(tntDir, tesseractHomeDir);
      if (tesseractDir != null) {
        AppScope.setTesseractDir(tesseractDir);
        TesseractEngineHelper.initialize(tesseractDir);
      } else {
        logger().warn(STRINGS[0]);
      }
    } catch(IOException e) {
      // An IOException from resolving the canonical path is only logged, so startup continues
      // without OCR.
      logger().warn(STRINGS[39], e);
    }
  }

  private Properties loadDatabaseProperties() {
    File jdbcConfigDir = new File(webappDir, STRINGS[110]);
    // The shared PersistenceFacade.dbConfig object is filled in place and returned, not a copy.
    Properties configProperties = PersistenceFacade.dbConfig;

    DBProperties databaseProps = AppScope.getDBProperties();
    
    SQLDBType dbType = SQLDBType.get(databaseProps.getDBType());
    // An unrecognized DB type aborts startup.
    if (dbType == null) {
      throw new RuntimeException(String.format(STRINGS[10], databaseProps.getDBType(), STRINGS[41]));
    }
    
    String dbName = databaseProps.getDBName();
    if (dbType == SQLDBType.H2) {
      // Patch H2 DB name and port
      String managedDbName = ManagerRegistry.getInstance().getH2DatabaseFile().getAbsolutePath();
      // For H2, the name is the managed database file's absolute path cut at the first occurrence
      // of a marker string, then made absolute again.
      dbName = managedDbName.substring(0, managedDbName.indexOf(STRINGS[52]));
      dbName = new File(dbName).getAbsolutePath();
      if (FILE_SEP != '/') {
        // Use forward slashes in the database path
        dbName = dbName.replace(FILE_SEP, '/');
      }
      // Append the configured H2 listen port
      if (!StringUtils.nullOrEmpty(databaseProps.getDBH2ListenPort())) {
        // The configured listen port is appended after a separator string only when it is set.
        dbName += STRINGS[80] + databaseProps.getDBH2ListenPort();
      }
    }
    configProperties.put(STRINGS[44], dbName);
    // The general JDBC config is loaded first, then the file in the subfolder named after the DB
    // type.
    PersistenceUtil.loadDbConfigProperties(jdbcConfigDir, null, configProperties);
    PersistenceUtil.loadDbConfigProperties(jdbcConfigDir.toPath().resolve(dbType.getValue()).toFile(), null, configProperties);

    //Put fixed db user and password
    configProperties.put(STRINGS[60], databaseProps.getDBUsername());
    configProperties.put(STRINGS[34], databaseProps.getDBPassword());
    return configProperties;
  }

  /**
   * Prepares the Hibernate configuration and registers a job that initializes
   * persistence once the data source goes online.
   */
  private boolean initializeHibernate(OfflineDataSource delayedDs) {
    try {
      // The configuration is built now, but the lambda below mutates it and hands it to
      // PersistenceFacade only when the init job runs.
      Configuration cfg = new Configuration();

      try {
        cfg.setProperties(dbConfig); 
        cfg.setProperty(STRINGS[8], STRINGS[15]);
        cfg.addResource(STRINGS[17]);
        // Oracle empty-string handling is switched on only when the configured property matches
        // the given value.
        if (STRINGS[115].equals(dbConfig.getProperty(STRINGS[50]))) {
          NullSafeString.enableEmptyStringTreatingForOracle();
        }        
      } catch (RuntimeException pipe) {
        throw pipe;
      }


      // The DB type is read once here and the job switches on it. For H2, a missing database file
      // and an outdated schema each set a different property before Hibernate starts. H2Server and
      // SQLServer set one property when the schema is outdated.
      final SQLDBType type = SQLDBType.get(cfg.getProperty(STRINGS[45]));      
      delayedDs.addInitJob(new OfflineDataSource.InitJob(() -> {
        logger().debug(STRINGS[92]);
        Errors.rethrow().wrap((Throwing.Runnable) () -> {

          switch (type) {
          case H2:
            File h2Db = ManagerRegistry.getInstance().getH2DatabaseFile();
            if (!h2Db.exists()) {
              cfg.setProperty(STRINGS[66], STRINGS[89]);
              logger().info(STRINGS[98]);
            } else if (!checkIfDbIsUpToDate(delayedDs)) {
              cfg.setProperty(STRINGS[97], STRINGS[70]);
              logger().info(STRINGS[82]);
            } else {
              logger().info(STRINGS[113]);
            }
            break;
          case H2Server:
          case SQLServer:
            if (!checkIfDbIsUpToDate(delayedDs)) {
              cfg.setProperty(STRINGS[66], STRINGS[89]);
              logger().info(STRINGS[119]);
            } else {
              logger().info(STRINGS[117]);
            }
            break;
          default:
            break;
          }

          PersistenceFacade.initialize(cfg);
        }).run();

        // The schema version row is written only after PersistenceFacade has been initialized by
        // the wrapped block above.
        initializeDB();
        logger().debug(STRINGS[100]);
      }, STRINGS[9]));
      // The method either returns true or throws.
      return true;
    } catch (RuntimeException pipe){
      logger().error(STRINGS[43], pipe);
      throw pipe;
    } catch (Exception e) {
      logger().error(STRINGS[121], e);
      throw new RuntimeException(e);
    }
  }

  private OfflineDataSource prepareDataSource(){
    try {
      // A BoneCP pool is configured from dbConfig. The delegating wrapper is used only when the
      // dialect property equals one specific value.
      BoneCPDataSource bd = new BoneCPDataSource();
      
      bd.setDriverClass(dbConfig.getProperty(STRINGS[36]));
      
      bd.setJdbcUrl(dbConfig.getProperty(STRINGS[62]));
      
      bd.setUsername(dbConfig.getProperty(STRINGS[63]));
      bd.setPassword(PersistenceUtil.getDatabasePassword(dbConfig));

      bd.setProperties(AppScope.getDBProperties().getDatasourcePropertiesAsBoneCP());

      boolean delegating = STRINGS[61].equals(dbConfig.getProperty(STRINGS[45]));
      
      DataSource ds = delegating ? new BoneCPDelegatingDataSource(bd, delegating) : bd;
      OfflineDataSource offlineDs = new OfflineDataSource(ds);            
      // The data source is bound under this name in ownCtx, and contextDestroyed looks it up again
      // to close the pool.
      ownCtx.bind(STRINGS[96], offlineDs);
      return offlineDs;
    } catch (RuntimeException pipe) {
      logger().error(STRINGS[108], pipe);
      throw pipe;
    } catch (Exception e) {
      logger().error(STRINGS[25], e);
      throw new RuntimeException(e);
    }
  }
  
  private void initializeDB() {
    Session session = null;
    try {
      session = HbUtil.getNewSession();
      // uniqueResult returns null for an empty table, and then a new row is created. More than one
      // row makes Hibernate throw.
      DatabaseInfo currentVersion = (DatabaseInfo) session.createQuery(STRINGS[38]).uniqueResult();
      if (currentVersion == null) {
        currentVersion = new DatabaseInfo();
      }

      // Record the schema version this code works with
      currentVersion.versionNumber = 30;
      session.saveOrUpdate(currentVersion);
    } catch (Exception e) {
      logger().error(STRINGS[20], e.getMessage());
      throw e;
    } finally {
      SafeMethods.close(session);
    }
  }
  
  /**
   * Checks whether one of the expected tables exists and the stored schema version matches.
   * 
   * @return true if tables are available and up-to-date.
   * @throws SQLException
   */
  private boolean checkIfDbIsUpToDate(DataSource ds) throws SQLException {
    // Finding any one of the three tables is enough to go on to the version check. If none exists,
    // the schema counts as outdated.
    try (Connection conn = ds.getConnection()) {
      try (ResultSet rs = conn.getMetaData().getTables(null, null, STRINGS[83], null)) {
        if (!rs.next()) {
          try (ResultSet rs2 = conn.getMetaData().getTables(null, null, STRINGS[16], null)) {
            if (!rs2.next()) {
              try (ResultSet rs3 = conn.getMetaData().getTables(null, null, STRINGS[99], null)) {
                if (!rs3.next()) {
                  return false;
                }
              }
            }
          }
        }
      }
      
      //Check schema version
      try (PreparedStatement stmt = conn.prepareStatement(STRINGS[77])) {
        try (ResultSet result = stmt.executeQuery()) {
          // Only the first column of the first row is compared. For example, a stored 29 returns
          // false, and with no row the result is also false.
          if (result.next()) {
            int dbVersionNo = result.getInt(1);
            return dbVersionNo == 30;
          } else {
            return false;
          }
        }
      }
    }
  }
  
  private void initializeLogging(boolean isDevEnv, String confDir) {
    // Development uses a fixed file from the webapp's logger directory. Production prefers the
    // file in the custom config dir and falls back to a default in the logger directory.
    File loggersConfigDir = new File(webappDir, STRINGS[109]);
    if (isDevEnv) {
      System.setProperty(STRINGS[106], new File(loggersConfigDir, STRINGS[91]).getAbsolutePath());
    } else {
      File customLog4j2XmlFile = new File(confDir, STRINGS[85]);
      if (!customLog4j2XmlFile.exists()) {
        //Fall back to the default file
        customLog4j2XmlFile = new File(loggersConfigDir, STRINGS[51]);
      }
      System.out.println(STRINGS[72] + customLog4j2XmlFile.getAbsolutePath());
      System.setProperty(STRINGS[5], customLog4j2XmlFile.getAbsolutePath());
    }
    if (!isDevEnv) {
      System.setProperty(STRINGS[42], STRINGS[46]);
    }
    System.setProperty(STRINGS[71], STRINGS[107]);
    
    logger().debug(STRINGS[68]);
    // In development this logs the property that only the production branch sets.
    logger().debug(STRINGS[30], System.getProperty(STRINGS[5]));
  }
  
  private void initializeSensitiveLogging() {
    // Sensitive output is logged at TRACE in development and switched off otherwise. The cast
    // requires the log4j-core implementation to be behind LogManager.
    Level logLevel = isDevEnv ? org.apache.logging.log4j.Level.TRACE : org.apache.logging.log4j.Level.OFF;
    
    org.apache.logging.log4j.core.Logger logger = (org.apache.logging.log4j.core.Logger) LogManager.getLogger(SensitiveLogger.class);
    logger.setLevel(logLevel);
  }
  
  /** 
   * Looks up or creates the application's JNDI subcontext.
   */
  private Context initializeJndiSubcontext() {
    try {
      Context ctx = new InitialContext();
      Object subCtx;
      // NameNotFoundException counts as absent and the subcontext is created. A non-Context
      // already bound under the name aborts startup.
      try {
        subCtx = ctx.lookup(STRINGS[94]);
      } catch (NameNotFoundException e) {
        subCtx = null;
      }
      if (subCtx == null) {
        subCtx = ctx.createSubcontext(STRINGS[94]);
      } else if (!(subCtx instanceof Context)) {
        throw new RuntimeException(STRINGS[86]);
      }
      return (Context) subCtx;
    } catch (Exception e) {
      // Errors go to standard output because this runs before initializeLogging.
      System.out.println(STRINGS[40] + e.getMessage());
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public void contextDestroyed(ServletContextEvent sce) {
    // The outer catch keeps any shutdown failure from reaching the container, and each inner step
    // has its own guard so a failure does not skip the later steps.
    try {
      logger().debug(STRINGS[90]);

      try {
        if (AppScope.getActiveEnvironment() == Environment.CLIENTSERVER) {
          logger().debug(STRINGS[56]);

          NodeStateManager.shutdown();

          logger().debug(STRINGS[67]);
        }
      } catch (Exception e) {
        logger().warn(STRINGS[120], e);
      }
      
      // Stop the scheduler so that no task starts afterwards
      AppScope.getJanitor().shutdown();
      logger().warn(STRINGS[32]);
      // Waits at most 30 seconds for running tasks, and an interruption is suppressed.
      Errors.suppress()
          .wrap((Throwing.Runnable) () -> AppScope.getJanitor().awaitTermination(30L, TimeUnit.SECONDS))
          .run();

      try {
        AppScope.fireShutdownEvent();
      } catch (Throwable e) {
        logger().error(STRINGS[4], e.getMessage());
        e.printStackTrace();
      }

      logger().debug(STRINGS[105]);
      // Graphics processing is shut down before persistence and before the pool is closed.
      Errors.suppress().wrap((Throwing.Runnable) () -> GraphicsProcessor.shutdown()).run();

      try {
        logger().debug(STRINGS[81]);
        PersistenceFacade.shutdown();        
      } catch (Exception e) {
        logger().warn(STRINGS[31], e);
      }

      try {
        // The target behind the OfflineDataSource is the BoneCP pool or its delegating wrapper,
        // and closing it releases the pooled connections.
        OfflineDataSource ds = (OfflineDataSource) InitialContext.doLookup(STRINGS[73]);
        if (ds != null) {
          logger().debug(STRINGS[18]);
          ((Closeable) ds.getTargetDataSource()).close();
        }
      } catch (NamingException ne) {
        //Ignore, nothing is bound under that name
      } catch (Exception e) {
        logger().error(STRINGS[49], e);
      }
    
      // ownCtx is null if startup failed before the subcontext was created. The two unbinds and
      // the subcontext removal each log their own failure.
      if (ownCtx != null) {
        SafeMethods.invoke(n -> ownCtx.unbind(n), STRINGS[58], err -> 
          logger().error(String.format(STRINGS[2], STRINGS[53]), err));
        SafeMethods.invoke(n -> ownCtx.unbind(n), STRINGS[47], err ->
          logger().error(String.format(STRINGS[79], STRINGS[96]), err));
        try {
          Context baseCtx = new InitialContext();
          baseCtx.destroySubcontext(STRINGS[84]);
        } catch (NamingException e) {
          logger().error(STRINGS[114], e);
        }
      }

      try {
        Errors.suppress()
            .wrap((Throwing.Runnable) () -> {
              // Deregistering JDBC drivers removes DriverManager's references to drivers loaded by
              // this webapp, so they do not outlive an undeploy.
              Enumeration<Driver> drivers = DriverManager.getDrivers();
              while (drivers.hasMoreElements()) {
                DriverManager.deregisterDriver(drivers.nextElement());
              }
            })
            .run();

        // logServer is null when initializeServer never ran.
        if (logServer != null) {
          SafeMethods.invoke(logServer::stop);
        }
      } catch (Exception e) {
        throw e;
      }

      logger().info(STRINGS[12]);
    } catch (Exception e) {
      logger().error(STRINGS[54], e.getMessage(), e);
      e.printStackTrace();
    }
  }

  /** File separator on this loader's filesystem */
  final static char FILE_SEP;

}
