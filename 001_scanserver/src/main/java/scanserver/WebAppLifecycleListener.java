/*
 * Starts and stops the scan server web application as a servlet context listener. On startup it
 * resolves the configuration folder, sets up logging and licensing, and creates its own JNDI
 * subcontext. It then binds version, folder and instance values into that subcontext and builds a
 * pooled data source wrapped in an OfflineDataSource. Schema check, Hibernate, configuration
 * loading and server start are queued on that data source as init jobs before goOnline is called.
 * On shutdown it stops the services in a fixed order and unbinds everything it bound, newest
 * first. Package-level static accessors let the separate init job and timer task classes reach
 * this listener's private state.
 */
package scanserver;

import com.jolbox.bonecp.BoneCPDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.sf.jni4net.Bridge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import scanclient.model.UuidUtil;
import scanclient.util.MD5Checksum;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.LicenseAttribute.LicenseType;
import daltetec.licensing.LicensingException;
import daltetec.licensing.ResourceSemaphore;
import daltetec.licensing.volumelic.TokenAcquirer;
import daltetec.ocr.TesseractEngineHelper;
import daltetec.ocr.TesseractEngineLoader;
import daltetec.util.SafeMethods;
import daltetec.util.SensitiveLogger;

import scanserver.clientapi.ScanClientApi;
import scanserver.dispatcher.core.DispatcherDelegate;
import scanserver.dispatcher.licensing.FeatureTokenAcquirer;
import scanserver.graphics.ocr.NuanceEng;
import scanserver.licensing.DBLicPersistenceHandler;
import scanserver.licensing.Licensing;
import scanserver.licensing.ResourceSemaphoreImpl;
import scanserver.licensing.TokenService;
import scanserver.util.AuditLogKeeper;
import scanserver.util.ConnectionManager;
import scanserver.util.DisposableObjectDisposer;
import scanserver.util.OfflineDataSource;
import scanserver.util.PersistenceUtil;
import scanserver.util.SkiljaEngineHelper;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.NullSafeString;
import scanserver.workflow.WorkflowEngineImpl;

/**
 * Maintains web application initialization and destruction tasks.
 */
public class WebAppLifecycleListener implements ServletContextListener
{
	/**
	 * Not final because initializeLogging fetches it again after log4j has been reconfigured.
	 */
	private static Logger LOG = LogManager.getLogger(WebAppLifecycleListener.class);

	/**
	 * Assigned in the static initializer, because its value comes from the decoded string table.
	 */
	private final static String PROP_SERVER_INSTANCE_UUID;

	private final static String PROP_ACTOR_SERVER_SCRIPT_THREADS;

	private final static String PROP_ACTOR_EXTRACTION_THREADS;

	private final static String PROP_ACTOR_CLASSIFICATION_THREADS;

	private final static String PROP_ACTOR_SKILJA_THREADS;

	private final static String PROP_ACTOR_SMARTBOX_THREADS;

	/**
	 * Subcontext set by initializeJndiSubcontext; bindObject needs it, and contextDestroyed skips
	 * all unbinding while it is still null.
	 */
	private Context ownCtx;

	/**
	 * Names in the order they were bound, including names whose bind failed, so shutdown can
	 * unbind them in reverse.
	 */
	private final List<String> bindings = new ArrayList<>();

	/**
	 * Either supplied by setStandaloneDbConfig before startup or loaded from a file in
	 * contextInitialized when still null.
	 */
	private Properties dbConfig;

	private ServletContext servletCtx;

	private File webappDir;

	private File standaloneLicDir;

	private boolean isDevEnv;

	private Timer log4jTimer;

	/**
	 * Volatile because the static setter lets code outside this instance replace the timer that
	 * contextDestroyed cancels.
	 */
	private volatile Timer staleUserSessionTimer;

	/**
	 * Static, so the semaphore is shared by every listener instance; created only when the Nuance
	 * library is found and the license sets a maximum user count.
	 */
	private static ResourceSemaphoreImpl semNuanceMaxUsers = null;

	private boolean inStandaloneMode = false;

	private File configDir;

	private Properties webAppProps;

	public WebAppLifecycleListener()
	{
		// Switches off three java.util.logging loggers whose names come from the string table,
		// before any startup work runs.
		java.util.logging.Logger julLogger = java.util.logging.Logger.getLogger(strings[106]);
		julLogger.setLevel(Level.OFF);
		julLogger = java.util.logging.Logger.getLogger(strings[15]);
		julLogger.setLevel(Level.OFF);
		julLogger = java.util.logging.Logger.getLogger(strings[125]);
		julLogger.setLevel(Level.OFF);
	}

	/**
	 * Sets whether the server web app is dedicated to single client or able to server multiple clients.
	 */
	public void setInStandaloneMode(boolean inStandaloneMode)
	{
		// Must be called before contextInitialized, which reads this flag to pick the license
		// type, the licensing folder, logging setup and the Hibernate mappings.
		this.inStandaloneMode = inStandaloneMode;
	}

	/**
	 * For standalone scenario sets database configuration values that would otherwise be loaded from a file.
	 */
	public void setStandaloneDbConfig(Properties standaloneDbConfig)
	{
		// A non-null value here makes contextInitialized skip loadDatabaseProperties.
		this.dbConfig = standaloneDbConfig;
	}

	/**
	 * Alternative (to default) location of folder with license file and related files in standalone scenario.
	 */
	public void setStandaloneLicensingDir(File dir)
	{
		// Read only when in standalone mode; otherwise the licensing folder under the web app
		// folder is used.
		standaloneLicDir = dir;
	}

	@Override
	public void contextInitialized(ServletContextEvent sce)
	{
		System.out.println(strings[51]);
		servletCtx = sce.getServletContext();
		webappDir = new File(servletCtx.getRealPath(""));
		// Dev mode is on only when the system property matches the table value ignoring case; an
		// unset property gives false.
		isDevEnv = strings[34].equalsIgnoreCase(System.getProperty(strings[28]));
		if (isDevEnv)
		{
			System.out.println(strings[89]);
		}
		System.out.println(
			strings[63] + System.getProperty(strings[24]));
		System.out.println(strings[46] + webappDir.getAbsolutePath());
		System.out.println(strings[12] + new File("").getAbsolutePath());
		// The steps run in a required order: configDir is needed by logging, the license by
		// sensitive logging, and ownCtx by every bindObject call.
		try
		{
			String strErr;
			// A failed lookup throws NamingException, which the catch below wraps so that the
			// whole startup fails.
			Context initCtx = (Context) InitialContext.doLookup(strings[6]);
			String customConfigPath = (String) initCtx.lookup(strings[84]);
			System.out.println(strings[32] + customConfigPath);
			configDir = resolveCustomConfigDir(isDevEnv, customConfigPath);
			System.out.println(strings[80] + configDir.getAbsolutePath());
			// In standalone mode the log4j configuration already in place is kept.
			if (inStandaloneMode == false)
			{
				initializeLogging();
			}
			LOG.info(strings[51]);
			initializeLicensing();
			initializeSensitiveLogging();
			initializeJndiSubcontext();
			String systemVersion = acquireSystemVersion();
			// A missing or mismatching version file only logs a warning; nothing is bound for the
			// version then.
			if (systemVersion == null)
			{
				strErr = strings[73];
				LOG.warn(strErr);
			}
			else
			{
				LOG.info(strings[81] + systemVersion);
				bindObject(strings[90], systemVersion);
			}
			bindObject(strings[1], webappDir.getAbsolutePath());
			File semaphorePath2 =
				isDevEnv ? new File(webappDir, strings[83]) : new File(webappDir, strings[5]);
			// The UUID is read from the file in this folder, or created and saved there on first
			// start.
			String uuid = UuidUtil.readOrCreateAndSaveUuid(semaphorePath2, PROP_SERVER_INSTANCE_UUID);
			bindObject(strings[113], uuid);
			webAppProps = loadAppProperties(new File(configDir, strings[54]));
			if (dbConfig == null)
			{
				dbConfig = loadDatabaseProperties();
			}
			String offlineMode = webAppProps.getProperty(strings[43]);
			// Offline mode is on only when the property matches the table value ignoring case; a
			// missing property means online.
			boolean offlineDbMode = offlineMode != null && offlineMode.equalsIgnoreCase(strings[34]);
			bindObject(strings[75], offlineDbMode);
			// The four calls below only queue init jobs on dm; none of that work is done here.
			OfflineDataSource dm = prepareDataSource();
			checkDbSchemaVersion(dm);
			initializeHibernate(dm);
			loadConfigurationProperties(dm);
			initializeServer(dm, offlineDbMode);
			if (offlineDbMode)
			{
				strErr = strings[123];
				LOG.info(strErr);
			}
			// Passes true unless offline mode is on.
			dm.goOnline(offlineDbMode ? false : true);
		}
		catch (Exception e)
		{
			LOG.error(strings[25], e);
			// Runtime exceptions are rethrown unchanged; checked ones are wrapped, so the
			// container sees the startup as failed.
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		}
	}

	private void initializeLogging()
	{
		File log4jConfig = new File(configDir, strings[9]);
		// Without the file only a message is printed to stderr and log4j keeps its current
		// configuration.
		if (log4jConfig.exists() == true)
		{
			Configurator.reconfigure(log4jConfig.toURI());
		}
		else
		{
			System.err.println(String.format(strings[26], log4jConfig.getAbsolutePath()));
		}
		// Fetched again so that later logging goes through the reconfigured setup.
		LOG = LogManager.getLogger(WebAppLifecycleListener.class);
	}

	private void initializeSensitiveLogging()
	{
		// TRACE only when the license serial equals one table value; for every other license, or
		// none, sensitive logging is OFF. The cast below requires the log4j core implementation.
		org.apache.logging.log4j.Level sensitiveLevel = strings[91].equals(Licensing.getLicense().getAttribute(LicenseAttribute.LICENSE_SERIAL))
			? org.apache.logging.log4j.Level.TRACE : org.apache.logging.log4j.Level.OFF;
		org.apache.logging.log4j.core.Logger sensitiveLogger = (org.apache.logging.log4j.core.Logger) LogManager.getLogger(SensitiveLogger.class);
		sensitiveLogger.setLevel(sensitiveLevel);
	}

	private void initializeLicensing() throws LicensingException
	{
		LicenseType reqType = inStandaloneMode ? LicenseType.STANDALONE_CLIENT : LicenseType.MIRIRIA_WEB_SERVER;
		File licDir = inStandaloneMode ? standaloneLicDir : new File(webappDir, strings[10]);
		Licensing.initialize(reqType, licDir);
		LicenseType license = (LicenseType) Licensing.getLicense().getAttribute(LicenseAttribute.LICENSE_TYPE);
		// A license with no type attribute is accepted; only a type that differs from the
		// requested one stops startup.
		if (license != null && license != reqType)
		{
			throw new RuntimeException(strings[40] + license.name());
		}
	}

	private void initializeTokenServices() throws LicensingException
	{
		// The persistence handler is registered before the token services are initialized.
		TokenService.registerPersistenceHandler(new DBLicPersistenceHandler());
		File licDir = inStandaloneMode ? standaloneLicDir : new File(webappDir, strings[10]);
		Licensing.initializeTokenServices(licDir);
		boolean volumeLic = true;
		// Volume licensing is assumed only when TokenService.get succeeds; any exception means no
		// feature token acquirer is registered.
		try
		{
			TokenService.get(Licensing.getLicense());
		}
		catch (Exception e)
		{
			volumeLic = false;
		}
		if (volumeLic)
		{
			TokenAcquirer.registerAcquirer(new FeatureTokenAcquirer());
		}
	}

	private void initializeJndiSubcontext()
	{
		try
		{
			Context ctx = new InitialContext();
			Object contextCandidate;
			// A missing name is treated the same as a null result, and the subcontext is then
			// created.
			try
			{
				contextCandidate = ctx.lookup(strings[20]);
			}
			catch (NameNotFoundException e)
			{
				contextCandidate = null;
			}
			if (contextCandidate == null)
			{
				contextCandidate = ctx.createSubcontext(strings[20]);
			}
			else if (contextCandidate instanceof Context == false)
			{
				throw new RuntimeException(strings[92]);
			}
			ownCtx = (Context) contextCandidate;
		}
		catch (Exception e)
		{
			LOG.error(strings[57], e);
			throw new RuntimeException(e);
		}
	}

	private String acquireSystemVersion() throws IOException
	{
		File versionDir = isDevEnv ? new File(webappDir, strings[17]) : new File(webappDir, strings[59]);
		File versionFile = new File(versionDir, strings[82]);
		// Null tells the caller no version is known, the same result as a checksum mismatch.
		if (versionFile.exists() == false)
		{
			return null;
		}
		Properties props = new Properties();
		InputStream propIs = new FileInputStream(versionFile);
		try
		{
			props.load(propIs);
		}
		finally
		{
			SafeMethods.close(propIs);
		}
		String firstPart = props.getProperty(strings[78]);
		String secondPart = props.getProperty(strings[126]);
		String thirdPart = props.getProperty(strings[4]);
		String fourthPart = props.getProperty(strings[21]);
		String fifthPart = props.getProperty(strings[35]);
		// String concatenation turns a missing part into the text null rather than failing.
		String version = firstPart + secondPart + thirdPart + fourthPart + fifthPart;
		String expectedChecksum = props.getProperty(strings[122]);
		// The MD5 is taken over the version between a fixed prefix and suffix; a missing stored
		// checksum never matches, so null is returned.
		String actualChecksum = MD5Checksum.getMD5ChecksumStringUTF8(strings[33] + version + strings[112]);
		if (actualChecksum.equals(expectedChecksum) == false)
		{
			LOG.warn(strings[108] + version);
			return null;
		}
		return version;
	}

	private Properties loadAppProperties(File appPropFile) throws IOException
	{
		Properties webAppProps = new Properties();
		InputStream appIs = null;
		try
		{
			// A missing file throws FileNotFoundException, which ends startup through the caller.
			appIs = new FileInputStream(appPropFile);
			webAppProps.load(appIs);
			LOG.debug(
				String.format(strings[47], webAppProps.size(), appPropFile.getAbsolutePath()));
		}
		finally
		{
			// The stream is null when opening failed, so only an opened stream is closed.
			if (appIs != null)
			{
				appIs.close();
			}
		}
		return webAppProps;
	}

	private Properties loadDatabaseProperties()
	{
		// This local shadows the field of the same name; the caller stores the returned properties
		// in the field.
		File dbConfig;
		if (isDevEnv)
		{
			dbConfig = new File(webappDir, strings[70]);
		}
		else
		{
			dbConfig = new File(webappDir, strings[118]);
		}
		// The licensing folder is passed alongside the database file.
		Properties dbConfigProps = PersistenceUtil.loadDbConfigProperties(dbConfig, new File(webappDir, strings[10]));
		return dbConfigProps;
	}

	private OfflineDataSource prepareDataSource()
	{
		try
		{
			BoneCPDataSource bdsCore = new BoneCPDataSource();
			bdsCore.setDriverClass(dbConfig.getProperty(strings[104]));
			bdsCore.setJdbcUrl(dbConfig.getProperty(strings[124]));
			bdsCore.setUsername(dbConfig.getProperty(strings[23]));
			// The password is obtained through PersistenceUtil from the database properties.
			bdsCore.setPassword(PersistenceUtil.getDatabasePassword(dbConfig));
			Properties cpProps = new Properties();
			Enumeration<?> propNames = webAppProps.propertyNames();
			while (propNames.hasMoreElements())
			{
				String propName = (String) propNames.nextElement();
				if (propName.startsWith(strings[98]))
				{
					cpProps.put(propName, webAppProps.getProperty(propName));
				}
			}
			if (cpProps.isEmpty() == false)
			{
				bdsCore.setProperties(cpProps);
				LOG.debug(String.format(strings[100], cpProps));
			}
			OfflineDataSource dm = new OfflineDataSource(bdsCore);
			// Bound into the own subcontext before any init job is queued on it.
			bindObject(strings[102], dm);
			return dm;
		}
		catch (RuntimeException e)
		{
			LOG.error(strings[36], e);
			throw e;
		}
		catch (Exception e)
		{
			LOG.error(strings[36], e);
			throw new RuntimeException(e);
		}
	}

	private void checkDbSchemaVersion(OfflineDataSource dm)
	{
		// Only queued; the schema check runs as an init job of the data source.
		dm.addInitJob(new OfflineDataSource.InitJob(new DbSchemaVersionCheck(this), strings[65]));
	}

	private void initializeHibernate(OfflineDataSource dm)
	{
		try
		{
			// Only the configuration is built here; the HibernateInitializer job uses it later.
			org.hibernate.cfg.Configuration sessionCfg = new org.hibernate.cfg.Configuration();
			sessionCfg.setProperties(dbConfig);
			sessionCfg.setProperty(strings[60], strings[95]);
			sessionCfg.addResource(strings[29]);
			sessionCfg.addResource(strings[66]);
			sessionCfg.addResource(strings[61]);
			sessionCfg.addResource(strings[94]);
			sessionCfg.addResource(strings[16]);
			sessionCfg.addResource(strings[58]);
			// One extra mapping resource is added only in standalone mode.
			if (inStandaloneMode)
			{
				sessionCfg.addResource(strings[2]);
			}
			sessionCfg.addResource(strings[119]);
			sessionCfg.addResource(strings[107]);
			sessionCfg.addResource(strings[44]);
			// If this property is missing, equals throws NullPointerException, which the handler
			// below logs and rethrows.
			if (dbConfig.getProperty(strings[114]).equals(strings[53]))
			{
				NullSafeString.enableEmptyStringTreatingForOracle();
			}
			dm.addInitJob(new OfflineDataSource.InitJob(new HibernateInitializer(this, sessionCfg), strings[117]));
		}
		catch (RuntimeException e)
		{
			LOG.error(strings[3], e);
			throw e;
		}
		catch (Exception e)
		{
			LOG.error(strings[3], e);
			throw new RuntimeException(e);
		}
	}

	private void startClearingStaleUserSessions()
	{
		// A daemon timer, so it does not keep the JVM alive on its own.
		staleUserSessionTimer = new Timer(strings[42], true);
		// Scheduled to run once, 100 ms from now.
		staleUserSessionTimer.schedule(new StaleUserSessionPurge(this), 100L);
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce)
	{
		// Most steps below are guarded so one failing service does not stop the rest; the token
		// services, audit log and dispatcher calls are not.
		LOG.debug(strings[93]);
		try
		{
			ScanClientApi sci = ScanClientApi.getInstance(false);
			if (sci != null)
			{
				LOG.debug(strings[109]);
				sci.shutdown();
			}
		}
		catch (Exception e)
		{
			// A missing JNDI name as the cause is expected and not logged.
			if (e.getCause() instanceof NameNotFoundException == false)
			{
				LOG.warn(strings[115], e);
			}
		}
		TokenService.terminateAll();
		try
		{
			ConnectionManager.shutdown();
		}
		catch (Exception e)
		{
			LOG.warn(strings[19], e);
		}
		AuditLogKeeper.shutdown();
		try
		{
			WorkflowEngineImpl wfEngine = (WorkflowEngineImpl) InitialContext.doLookup(strings[97]);
			if (wfEngine != null)
			{
				LOG.debug(strings[31]);
				wfEngine.shutdown();
			}
		}
		catch (NameNotFoundException e)
		{
			;
		}
		catch (Exception e)
		{
			LOG.warn(strings[67], e);
		}
		DispatcherDelegate.shutdown();
		try
		{
			LOG.debug(strings[38]);
			// Hibernate is shut down before the pool beneath it is closed.
			HibernateUtil.shutdown();
		}
		catch (Exception e)
		{
			LOG.warn(strings[64], e);
		}
		try
		{
			OfflineDataSource dm = (OfflineDataSource) InitialContext.doLookup(strings[95]);
			// The pool inside the wrapper is closed, which needs the target data source to be a
			// BoneCPDataSource.
			if (dm != null)
			{
				LOG.debug(strings[13]);
				((BoneCPDataSource) dm.getTargetDataSource()).close();
			}
		}
		catch (NameNotFoundException e)
		{
			;
		}
		catch (Exception e)
		{
			LOG.error(strings[0], e);
		}
		try
		{
			if (Bridge.isRegistered())
			{
			}
		}
		catch (Exception e)
		{
			LOG.error(strings[99], e);
		}
		if (ownCtx != null)
		{
			// Unbinds in reverse bind order; a name that fails is logged and the loop goes on with
			// the rest.
			for (int p = bindings.size() - 1; p >= 0; p--)
			{
				String propName = bindings.get(p);
				LOG.debug(String.format(strings[79], propName));
				try
				{
					ownCtx.unbind(propName);
				}
				catch (NamingException e)
				{
					LOG.error(String.format(strings[45], propName), e);
				}
			}
			LOG.debug(strings[37]);
			try
			{
				Context initCtx = new InitialContext();
				// The subcontext is destroyed after its names are unbound; an already missing one
				// is ignored.
				initCtx.destroySubcontext(strings[20]);
			}
			catch (NameNotFoundException e)
			{
				;
			}
			catch (NamingException e)
			{
				LOG.error(strings[68], e);
			}
		}
		try
		{
			DisposableObjectDisposer.shutdown();
		}
		catch (Exception e)
		{
			LOG.warn(strings[62], e);
		}
		if (log4jTimer != null)
		{
			log4jTimer.cancel();
		}
		if (staleUserSessionTimer != null)
		{
			staleUserSessionTimer.cancel();
		}
		// The static semaphore exists only if initializeNuance created it.
		if (semNuanceMaxUsers != null)
		{
			semNuanceMaxUsers.shutdown();
		}
		LOG.info(strings[7]);
	}

	/**
	 * Requires ownCtx, so it must not run before initializeJndiSubcontext.
	 */
	private void bindObject(String name, Object object) throws NamingException
	{
		LOG.debug(
			String.format(strings[50], object == null ? strings[27] : object.getClass().getName(), name));
		try
		{
			ownCtx.bind(name, object);
		}
		finally
		{
			// Recorded even when bind throws, for example on a name already bound; shutdown then
			// tries to unbind it and logs any failure.
			bindings.add(name);
		}
	}

	private void loadConfigurationProperties(OfflineDataSource dm)
	{
		// Only queued; ConfigurationPropertiesLoader runs as an init job.
		dm.addInitJob(new OfflineDataSource.InitJob(new ConfigurationPropertiesLoader(this), strings[41]));
	}

	private File resolveCustomConfigDir(boolean forDevEnv, String customConfigPath)
	{
		File pathFromAbsolute;
		Path absolutePath = Paths.get(customConfigPath);
		// An absolute path is used as given; a relative one is resolved against the web app
		// folder.
		if (absolutePath.isAbsolute() == true)
		{
			pathFromAbsolute = new File(customConfigPath);
		}
		else
		{
			// In dev mode a relative customConfigPath is ignored and a fixed folder under the web
			// app is used.
			if (forDevEnv)
			{
				pathFromAbsolute = new File(webappDir, strings[121]);
			}
			else
			{
				pathFromAbsolute = new File(webappDir, customConfigPath);
			}
		}
		// For example, with "conf" outside dev mode, webappDir/conf must exist or startup stops
		// with this exception.
		if (pathFromAbsolute.exists() == false)
		{
			throw new RuntimeException(strings[14] + pathFromAbsolute.getAbsolutePath());
		}
		return pathFromAbsolute;
	}

	private void initializeServer(OfflineDataSource dm, boolean offlineDbMode)
	{
		// Only queued; ServerInitializer gets the offline flag it needs.
		dm.addInitJob(new OfflineDataSource.InitJob(new ServerInitializer(this, offlineDbMode), strings[22]));
	}

	private void checkForTesseractAvailability(ConfigurationProperties cfgProps)
	{
		try
		{
			String defaultRelativePath;
			if (isDevEnv)
			{
				defaultRelativePath = strings[88];
			}
			else
			{
				defaultRelativePath = strings[116];
			}
			// The default folder depends on dev mode and is made canonical.
			File dir = new File(webappDir, defaultRelativePath).getCanonicalFile();
			String propNameforCustome = strings[110];
			String subDir = cfgProps.getPropertyValue(propNameforCustome);
			// A non-empty configuration value replaces the default: "ocr/tess" becomes
			// webappDir/ocr/tess, while "/opt/tess" is used as is and not made canonical.
			if (subDir != null && subDir.isEmpty() == false)
			{
				LOG.info(strings[103], subDir);
				Path p = Paths.get(subDir);
				if (p.isAbsolute() == false)
				{
					dir = new File(webappDir, subDir);
				}
				else
				{
					dir = new File(subDir);
				}
			}
			LOG.info(strings[11] + dir.getAbsolutePath());
			File engDir = TesseractEngineLoader.checkGetTesseractFiles(new File(webappDir, strings[10]), dir);
			// A null result means no usable engine files: only a warning, nothing bound and the
			// engine left uninitialized.
			if (engDir != null)
			{
				try
				{
					bindObject(strings[86], engDir.getAbsolutePath());
				}
				catch (NamingException e)
				{
					throw new RuntimeException(e);
				}
				TesseractEngineHelper.initialize(engDir);
			}
			else
			{
				LOG.warn(strings[105]);
			}
		}
		catch (IOException e)
		{
			// IO errors only log a warning, so the server starts without Tesseract.
			LOG.warn(strings[101], e);
		}
	}

	private void initializeSkilja()
	{
		try
		{
			String skiljaDir = webAppProps.getProperty(strings[48]);
			File dir = null;
			// An app property value wins: a relative path is resolved against the web app folder,
			// an absolute one is used as is.
			if (skiljaDir != null && skiljaDir.isEmpty() == false)
			{
				Path p = Paths.get(skiljaDir);
				if (p.isAbsolute() == false)
				{
					dir = new File(webappDir, skiljaDir);
				}
				else
				{
					dir = new File(skiljaDir);
				}
			}
			else
			{
				// Without the property a folder chosen by dev mode is used, made canonical.
				if (isDevEnv)
				{
					dir = new File(webappDir, strings[69]).getCanonicalFile();
				}
				else
				{
					dir = new File(webappDir, strings[8]).getCanonicalFile();
				}
			}
			LOG.debug(String.format(strings[56], dir.getAbsolutePath()));
			SkiljaEngineHelper.initialize(dir, isDevEnv);
			// The folder is bound when the engine is available, and in dev mode even when it is
			// not.
			if (SkiljaEngineHelper.isAvailable() || isDevEnv)
			{
				try
				{
					bindObject(strings[74], dir.getAbsolutePath());
				}
				catch (NamingException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
		catch (IOException e)
		{
			LOG.warn(strings[55], e);
		}
	}

	private void initializeNuance()
	{
		String nuancePathString = webAppProps.getProperty(strings[71]);
		// A missing or empty property falls back to a path chosen by dev mode.
		if (nuancePathString == null || nuancePathString.isEmpty())
		{
			nuancePathString = isDevEnv ? strings[39] : strings[49];
		}
		Path nuancePath = Paths.get(nuancePathString);
		Optional<Path> nuanceLibPath = NuanceEng.locateNuanceLibPath(webappDir, nuancePath);
		// If no library is found, nothing is bound, no semaphore is created and only the closing
		// log line runs.
		if (nuanceLibPath.isPresent())
		{
			NuanceEng.setupJnaLibraryPathForNuance(nuanceLibPath.get());
			Integer nuanceMaxUsers = (Integer) Licensing.getLicense().getAttribute(LicenseAttribute.NUANCE_MAX_USERS);
			// Users are limited only when the license sets this attribute; the semaphore is
			// registered so other code can find it by that attribute.
			if (nuanceMaxUsers != null)
			{
				LOG.info(String.format(strings[77], LicenseAttribute.NUANCE_MAX_USERS.getId(), nuanceMaxUsers));
				semNuanceMaxUsers = new ResourceSemaphoreImpl(LicenseAttribute.NUANCE_MAX_USERS, nuanceMaxUsers);
				ResourceSemaphore.registerForAttribute(LicenseAttribute.NUANCE_MAX_USERS, semNuanceMaxUsers);
			}
			try
			{
				bindObject(strings[96], nuanceLibPath.get().toString());
			}
			catch (NamingException e)
			{
				throw new RuntimeException(e);
			}
			LOG.info(String.format(strings[18], nuanceLibPath.get().toString()));
		}
		// The extra table text is added to the message only when the library was not found.
		LOG.info(String.format(strings[85], nuanceLibPath.isPresent() ? "" : strings[76]));
	}

	// Accessors used by the init job and timer task classes of this listener.
	static Properties getDbConfig(WebAppLifecycleListener listener)
	{
		return listener.dbConfig;
	}

	static Logger getLogger()
	{
		return LOG;
	}

	static Timer getStaleUserSessionTimer(WebAppLifecycleListener listener)
	{
		return listener.staleUserSessionTimer;
	}

	/**
	 * Returns the timer it was given, so a caller can store and use it in one expression.
	 */
	static Timer setStaleUserSessionTimer(WebAppLifecycleListener listener, Timer staleUserSessionTimer)
	{
		listener.staleUserSessionTimer = staleUserSessionTimer;
		return staleUserSessionTimer;
	}

	static void bindObject(WebAppLifecycleListener listener, String name, Object object) throws NamingException
	{
		listener.bindObject(name, object);
	}

	static Properties getWebAppProps(WebAppLifecycleListener listener)
	{
		return listener.webAppProps;
	}

	static void initializeTokenServices(WebAppLifecycleListener listener) throws LicensingException
	{
		listener.initializeTokenServices();
	}

	static void checkForTesseractAvailability(WebAppLifecycleListener listener, ConfigurationProperties cfgProps)
	{
		listener.checkForTesseractAvailability(cfgProps);
	}

	static void initializeNuance(WebAppLifecycleListener listener)
	{
		listener.initializeNuance();
	}

	static boolean isDevEnv(WebAppLifecycleListener listener)
	{
		return listener.isDevEnv;
	}

	static boolean isInStandaloneMode(WebAppLifecycleListener listener)
	{
		return listener.inStandaloneMode;
	}

	static void startClearingStaleUserSessions(WebAppLifecycleListener listener)
	{
		listener.startClearingStaleUserSessions();
	}

	private static char[] charsFromString(String s)
	{
		// A one-character string has its only char XORed with 0x7a before decodeString is applied.
		char[] arr = s.toCharArray();
		if (arr.length < 2)
		{
			arr[0] ^= 0x7a;
		}
		return arr;
	}

	private static String decodeString(int key, char[] arr)
	{
		// Changes arr in place: each char is XORed with key ^ mask, where the mask repeats through
		// seven fixed values by position j % 7.
		for (int j = 0, arrLen = arr.length; j < arrLen; j++)
		{
			int mask;
			switch (j % 7)
			{
			case 0:
				mask = 132;
				break;
			case 1:
				mask = 143;
				break;
			case 2:
				mask = 17;
				break;
			case 3:
				mask = 82;
				break;
			case 4:
				mask = 148;
				break;
			case 5:
				mask = 202;
				break;
			default:
				mask = 122;
				break;
			}
			arr[j] ^= key ^ mask;
		}
		// Interned, so each equal entry of the table is one shared instance.
		return new String(arr).intern();
	}

	/**
	 * Filled once by the static initializer; the rest of the class reads entries only by fixed
	 * index.
	 */
	private static final String[] strings;

	// Decodes the string table used throughout this class.
	static
	{
		// Reads the packed text as chunks, each preceded by a character giving its length, decodes
		// each chunk and puts it in the next slot of the array.
		String[] decoded = new String[127];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '.';
		int offset = -1;
		outer:
		while (true)
		{
			// The first packed text is decoded with key 244.
			int key = 244;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int state = -1;
			while (true)
			{
				String value = decodeString(key, charsFromString(chunk));
				switch (state)
				{
				case 0:
					decoded[count++] = value;
					if ((offset += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(offset);
						break;
					}
					// Reached after the last chunk of the second text; only then are the table and
					// the final PROP constants assigned.
					strings = decoded;
					PROP_ACTOR_SMARTBOX_THREADS = strings[111];
					PROP_ACTOR_SERVER_SCRIPT_THREADS = strings[30];
					PROP_ACTOR_CLASSIFICATION_THREADS = strings[72];
					PROP_ACTOR_EXTRACTION_THREADS = strings[120];
					PROP_SERVER_INSTANCE_UUID = strings[52];
					PROP_ACTOR_SKILJA_THREADS = strings[87];
					break outer;
				default:
					decoded[count++] = value;
					if ((offset += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(offset);
						continue outer;
					}
					// When the first text runs out, the loop goes on with a second text, starting
					// length ')' and key 145, in state 0.
					packed = "";
					packedLength = "".length();
					chunkLength = ')';
					offset = -1;
					break;
				}
				key = 145;
				offset++;
				chunk = packed.substring(offset, offset + chunkLength);
				state = 0;
			}
		}
	}
}
