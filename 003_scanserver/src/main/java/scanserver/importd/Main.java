package scanserver.importd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.clientcomp.ClientComponentInfo;
import scanclient.dtkbarcode.DTKBarcodeReader4;
import scanclient.model.BarCodeDetection;
import scanclient.model.BatchPersistConst;
import scanclient.model.ImageManipulation;
import scanclient.model.UuidUtil;
import scanclient.model.pdf.Pdf2Tiff;
import scanclient.model.pdf.Pdf2Tiff_PDFium;
import scanclient.util.ImageUtils_OpenCV;

import daltetec.bardecode.BardecodeHelper;
import daltetec.util.SafeMethods;

public class Main {
	
	/**
	 * Created lazily rather than at class load, so Log4j starts only after start() has set
	 * log4j.configurationFile.
	 */
	private static Logger LOG = null;
	private static Logger LOG() {
		if (LOG == null)
			LOG = LogManager.getLogger(Main.class);
		return LOG;
	}
	
	public static final String PROPERTY_HOME_DIRECTORY = "importd.home";
	public static final String PROPERTY_SERVER_URL = "importd.server.url";
	public static final String PROPERTY_SERVER_USERNAME = "importd.server.username";	//	optional
	public static final String PROPERTY_SERVER_PASSWORD = "importd.server.password";	//	optional
	public static final String PROPERTY_INSTANCE_UUID = "importd.instance.uuid";
	public static final String PROPERTY_UUID_FILE = "importd.uuid.file";
	
	/**
	 * Both flags are read and written under the Main.class monitor and drive the handshake between
	 * start() and stop().
	 */
	private static boolean startThreadBlocked = false;
	private static boolean startThreadShouldBlock;
	
	private static boolean stopped = false;
	
	private static ImportDaemon importDaemon = null;
	
	public static void main(final String[] args) {
		Main.startBlocking();
	}
	
	public static void startBlocking() {
		//
		// Disable the JAI native media library
		//
		System.setProperty("com.sun.media.jai.disableMediaLib","true");
		//
		startThreadShouldBlock = true;
		// With startThreadShouldBlock true, start() keeps the calling thread waiting until stop()
		// runs.
		start();
	}
	
	public static Properties loadConfiguration(File homeDir) throws FileNotFoundException, IOException {
		File propFile = new File(homeDir, "importd.properties");
		if (!propFile.exists() || !propFile.canRead())
			throw new RuntimeException("Cannot access configuration file " + propFile.getAbsolutePath());
		Properties config = new Properties();
		FileInputStream in = new FileInputStream(propFile);
		try {
			config.load(in);
		}
		finally {
			SafeMethods.close(in);
		}
		return config;
	}
	
	/**
	 * The properties are written to a temporary file, which then replaces importd.properties.
	 * Properties rejects null values, so a null argument makes this return false. Any exception
	 * returns false and leaves importd.properties as it was.
	 */
	public static boolean saveConfiguration(File homeDir, String url, String username, String password) {
		try {
			File propFile = new File(homeDir, "importd.properties");
			File propFileTmp = new File(homeDir, "importd.properties.tmp");
			FileWriter writer = new FileWriter(propFileTmp);
			Properties config = new Properties();
			try {
				config.setProperty(PROPERTY_SERVER_URL, url);
				config.setProperty(PROPERTY_SERVER_USERNAME, username);
				config.setProperty(PROPERTY_SERVER_PASSWORD, password);
				config.store(writer, "Import Server Configuration");
			}
			finally {
				writer.close();
			}
			// The old file is deleted first because File.renameTo may fail when the target
			// exists.
			propFile.delete();
			propFileTmp.renameTo(propFile);
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * An existing file is only read, never rewritten. If it lacks the property, null is returned.
	 */
	public static String loadCreateInstanceUuid(File homeDir) throws IOException {
		//
		// The UUID of this daemon instance is kept in a separate property file,
		//	uuid.properties in the home directory unless another file is given
		//	by a system property.  The file is created if it does not exist.
		//
		File uuidFile;
		if (System.getProperty(PROPERTY_UUID_FILE) != null)
			uuidFile = new File(System.getProperty(PROPERTY_UUID_FILE));
		else
			uuidFile = new File(homeDir, "uuid.properties");
		LOG().debug("Using instance UUID file " + uuidFile);
		String uuid;
		if (uuidFile.exists()) {
			FileInputStream in = new FileInputStream(uuidFile);
			try {
				Properties props = new Properties();
				props.load(in);
				uuid = props.getProperty(PROPERTY_INSTANCE_UUID);
			}
			finally {
				SafeMethods.close(in);
			}
		}
		else {
			LOG().info("Instance UUID file " + uuidFile + " not found, generating.");
			uuid = UuidUtil.generateUuid();
			FileOutputStream out = new FileOutputStream(uuidFile);
			try {
				Properties props = new Properties();
				props.setProperty(PROPERTY_INSTANCE_UUID, uuid);
				props.store(out, "DO NOT DELETE OR IN ANY WAY MODIFY THIS FILE!!");
			}
			finally {
				SafeMethods.close(out);
			}
		}
		return uuid;
	}
	
	private static void start() {
		Properties config = null;
		File homeDir = null;
		try {
			//
			// Assume current directory if home directory property is not set
			//
			String homeDirname = System.getProperty(Main.PROPERTY_HOME_DIRECTORY);
			if (homeDirname != null) {
				// Forward slashes in the property are accepted on every platform.
				homeDir = new File(homeDirname.replace('/', File.separatorChar));
				if (!homeDir.exists() || !homeDir.isDirectory() || !homeDir.canRead())
					throw new RuntimeException("Specified home directory is inaccessible: " + homeDir.getAbsolutePath());
			}
			else {
				homeDir = new File(".");
				// Later readers of importd.home get an absolute path, not ".".
				System.setProperty(Main.PROPERTY_HOME_DIRECTORY, homeDir.getCanonicalPath());
			}
			//
			// Read configuration from the home directory
			//
			config = loadConfiguration(homeDir);
			//
			// The "netbeans" property is set only for development, in which
			//	case log4j2-dev.properties is used.  Otherwise the conventional
			//	log4j2.properties file in the home directory is used.
			//
			File logConfigFile;
			String devFlag = System.getProperty("netbeans");
			if (devFlag != null && devFlag.equals("true"))
				logConfigFile = new File(homeDir, "log4j2-dev.properties");
			else
				logConfigFile = new File(homeDir, "log4j2.properties");
			// Logging is not configured yet, so this goes to standard output.
			if (!logConfigFile.exists())
				System.out.println("Cannot load Logging configuration file " + logConfigFile.getAbsolutePath());
			else
				System.setProperty("log4j.configurationFile",logConfigFile.getAbsolutePath());
			//
			LOG();
			LOG.info("Import Daemon starting...");
			//
			String strict = System.getProperty("mail.mime.parameters.strict");
			if (strict != null)
				LOG.info(String.format("mail.mime.parameters.strict=%s", strict));
			else
				LOG.info("mail.mime.parameters.strict not set");
			//
			// Initialize Barcode engine
			//
			try {
				DTKBarcodeReader4.init();
				if (DTKBarcodeReader4.isAvailable()) {
					DTKBarcodeReader4 dtkInst = DTKBarcodeReader4.getInstance();
					//
					// Initialize BarCodeDetection class with the DTK instance
					//
					BarCodeDetection.init(dtkInst);
				}
			}
			catch  (Throwable t) {
				LOG.error("Failed to initialize barcode engine", t);
			}
			//
			// Initialize Bardecode engine
			//
			try {
				BardecodeHelper.initialize();
			}
			catch (Throwable ex) {
				LOG.error("Failed to initialize Bardecode engine", ex);
			}
			//
			// Initialize image manipulation library
			//
			try {
				ImageUtils_OpenCV.init();
				if (ImageUtils_OpenCV.isAvailable()) {
					ImageUtils_OpenCV handler = ImageUtils_OpenCV.getInstance();
					ImageManipulation.initBlackBorderRemoval(handler);
					ImageManipulation.initImageRotation(handler);
				}
			}
			catch (Throwable t) {
				LOG.error("Failed to initialize OpenCV", t);
			}
			//
			// Initialize pdf2tiff library
			//
			try {
				Pdf2Tiff_PDFium.initialize();
				// The PDFium implementation is selected only if its initialization succeeded.
				Pdf2Tiff.setImplClass(Pdf2Tiff_PDFium.class);
			}
			catch (Throwable t) {
				LOG.error("Failed to initialize PDFium", t);
			}
			//
			// Batches are built in memory and uploaded, so no local batch directories are made
			//
			BatchPersistConst.init("", "", "", false);
			//
			// Read the server connection properties; the server URL is mandatory
			//
			String serverUrl = config.getProperty(PROPERTY_SERVER_URL);
			String username = config.getProperty(PROPERTY_SERVER_USERNAME);
			String password = config.getProperty(PROPERTY_SERVER_PASSWORD);
			if (serverUrl == null || serverUrl.isEmpty())
				throw new RuntimeException("No value for mandatory property " + PROPERTY_SERVER_URL);
			try {
				// Normalises the URL and rejects a malformed one before the daemon starts.
				serverUrl = new URL(serverUrl).toExternalForm();
			}
			catch (MalformedURLException ex) {
				throw new RuntimeException("Invalid value specified for property " + PROPERTY_SERVER_URL, ex);
			}
			LOG.debug("Using server URL " + serverUrl);
			//
			String uuid = loadCreateInstanceUuid(homeDir);
			//
			// Instantiate documents demultiplexer
			//
			importDaemon = new ImportDaemon(
				new File(homeDir, "conf"), serverUrl,
				new ClientComponentInfo(ClientComponentInfo.ComponentType.ImportDaemon, uuid, homeDir.getAbsolutePath()),
				new File(homeDir, "IgnoreInfo"),
				new File(homeDir, "PermanentFailure"),
				username, password);
			importDaemon.start();
			LOG.info("Import Daemon started");
		}
		catch (Exception ex) {
			// LOG is still null if the failure came before logging was configured.
			if (LOG != null)
				LOG.error("Fatal Start-up Error!", ex);
			else
				ex.printStackTrace();
			System.exit(1);
		}
		//
		// Stop the daemon on JVM shutdown unless it has already been stopped
		//
		Runtime.getRuntime().addShutdownHook(
			new Thread(
				new Runnable() {
					@Override
					public void run() {
						// Skips the second stop when stop() was already called explicitly.
						if (!stopped)
							stop(null);
					}
				},
				"ShutdownThread"));
		//
		// Wait until the class variable startThreadShouldBlock
		//  is set to false by the stop() method as the daemon is shutting down
		//
		synchronized (Main.class) {
			// The loop guards against spurious wakeups. Interrupts are ignored so that only stop()
			// can release this thread.
			while (startThreadShouldBlock) {
				LOG.debug("Blocking startup thread");
				startThreadBlocked = true;
				try {
					Main.class.wait();
				}
				catch (InterruptedException ex) {
				}
			}
			LOG.debug("Startup thread unblocked");
			startThreadBlocked = false;
			// Wakes stop(), which waits for this acknowledgement before it returns.
			Main.class.notifyAll();
		}
		LOG.debug("Startup thread exiting");
	}

	/**
	 * Called from the shutdown hook or externally. The daemon is stopped before the startup thread
	 * is released.
	 */
	public static void stop(String args[]) {
		LOG.info("Import Daemon stopping...");
		if (importDaemon != null)
			importDaemon.stop();
		synchronized (Main.class) {
			//
			// There should be one call to stop() for every call to either start()
			//	or startBlocking(), but add while loop as a safety insurance.
			//
			if (startThreadBlocked)
				LOG.debug("Unblocking startup thread...");
			// Handshake: clear the block flag, notify, then wait until the startup thread clears
			// startThreadBlocked and notifies back.
			while (startThreadBlocked) {
				startThreadShouldBlock = false;
				LOG.debug("Notifying startup thread...");
				Main.class.notifyAll();
				//
				// Wait until notified back by the exiting startup thread
				//
				LOG.debug("Will wait to be notified back by exiting startup thread...");
				try {
					Main.class.wait();
					LOG.debug("Notified back by exiting startup thread");
				}
				catch (InterruptedException e) {
				}
			}
		}
		// Set last, so the shutdown hook runs stop() only if this call never finished.
		stopped = true;
		LOG.info("Import Daemon stopped");
	}

}
