package scanclient;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import scanclient.comm.ConfigConst;
import scanclient.model.ScanProfile;
import scanclient.model.auth.User;
import scanclient.model.remote.Remote;

import daltetec.gui.utils.PreferencesEx;
import daltetec.branding.Brand;
import daltetec.licensing.License;

/**
 * The client's global state: the configuration read at start, the main frame, the application,
 * the logged-on user and licence, and the connection state with its listeners.
 */
public class AppConfig
{
    private static final Logger logger = Logger.getLogger(AppConfig.class);

    public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    /** Serve the HTML UI bundles from the local folders instead of the packed archives. */
    public static boolean USE_LOCAL_RESOURCES = Boolean.getBoolean(ConfigConst.SYSTEM_PROP_PREFIX + "use_local_resources");

    /** Told when the link to the server goes down or comes back. */
    public interface ConnectionStateChangeListener
    {
        void connectionStateChanged(boolean oldState, boolean newState);
    }

    /** Told when the session leaves the online state. */
    public static abstract class SessionStateChangeListener
    {
        public void enteredOfflineMode() {}

        public void enteredRestrictedMode() {}

        public void offlineSessionInvalidated(scanclient.model.remote.OfflineSessionManager.InvalidationCause cause) {}
    }

    private static String configFile;
    private static final Properties config = new Properties();
    private static boolean configured;
    private static JFrame mainFrame;
    private static Application application;
    private static Remote serverConnection;
    private static User user;
    private static License license;
    private static String globalScript;
    private static List<ScanProfile> scanProfiles = new ArrayList<>();
    private static boolean connected;
    private static boolean communicationLost;
    private static boolean offlineMode;
    private static boolean backgroundMode;
    private static final List<ConnectionStateChangeListener> connectionListeners = new CopyOnWriteArrayList<>();
    private static final List<SessionStateChangeListener> sessionListeners = new CopyOnWriteArrayList<>();

    public static void setConfigFile(String file) { configFile = file; }

    public static String getConfigFile()
    {
        if (configFile == null)
            configFile = getAppDataDir() + "scanclient.properties";
        return configFile;
    }

    /** Reads the configuration file (if any) over the defaults from the system properties. */
    public static void loadConfig()
    {
        File f = new File(getConfigFile());
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                config.load(in);
            } catch (IOException ex) {
                logger.error("Cannot read " + f, ex);
            }
        }
        configured = true;
    }

    /** Applies the settings read by loadConfig that live elsewhere. */
    public static void applyConfig()
    {
        USE_LOCAL_RESOURCES = USE_LOCAL_RESOURCES || getBoolean("use_local_resources", false);
        new File(getAppDataDir()).mkdirs();
    }

    public static boolean isConfigured() { return configured; }

    public static boolean hasConfiguration() { return new File(getConfigFile()).isFile(); }

    public static void ensureInitialized()
    {
        if (!configured) {
            loadConfig();
            applyConfig();
        }
    }

    public static String getProperty(String key, String def)
    {
        String v = config.getProperty(key);
        return v != null ? v : ConfigConst.getProperty(key, def);
    }

    private static boolean getBoolean(String key, boolean def)
    {
        return Boolean.parseBoolean(getProperty(key, Boolean.toString(def)));
    }

    // ----- folders -----

    /** The client's data folder, ending with a separator. */
    public static String getAppDataDir()
    {
        String dir = getPropertyNoConfig(ConfigConst.PROP_APP_DIR,
                System.getProperty("user.home") + ConfigConst.SEP + ConfigConst.DEF_APP_DIR);
        return dir.endsWith(ConfigConst.SEP) ? dir : dir + ConfigConst.SEP;
    }

    private static String getPropertyNoConfig(String key, String def)
    {
        String v = config.getProperty(key);
        return v != null ? v : ConfigConst.getProperty(key, def);
    }

    public static String getWorkDirPath() { return getAppDataDir() + "work"; }

    public static String getPersistDirectory() { return getAppDataDir() + "batches"; }

    public static String getPersistSettings() { return getProperty(ConfigConst.PROP_SPOOL_DIR, getAppDataDir() + "spool"); }

    public static String getPersistOptions() { return getAppDataDir() + "transit"; }

    /** The local store of setup entities, in the spool folder. */
    public static LocalPersistence getPersistence() { return new LocalPersistence(new File(getPersistSettings())); }

    public static String getSamplePagesFolder() { return new File(getAppDataDir(), "samplepages").getPath() + File.separator; }

    public static File getFormDesignerDir() { return new File(getAppDataDir(), "formdesigner"); }

    public static String getProjectRootPath() { return getAppDataDir() + "classification"; }

    // ----- windows and application -----

    public static void setMainFrame(JFrame frame) { mainFrame = frame; }

    public static JFrame getMainFrame() { return mainFrame; }

    public static Component getDialogParent() { return mainFrame; }

    public static void setApplication(Application app) { application = app; }

    public static Application getApplication() { return application; }

    public static String getDialogTitle() { return getSoftwareName(); }

    public static String getSoftwareName() { return Brand.getInstance().getString(Brand.PRODUCT_NAME); }

    public static Brand getBrand() { return Brand.getInstance(); }

    public static BufferedImage getOverlayImage()
    {
        String file = getProperty(ConfigConst.PROP_BRAND_LOGO_FILE, null);
        if (file == null)
            return null;
        try {
            return ImageIO.read(new File(file));
        } catch (IOException ex) {
            logger.warn("Cannot read " + file, ex);
            return null;
        }
    }

    /** The application's font (the configured one, else the dialog font) at the given size. */
    public static Font getAppFont(float size)
    {
        return new Font(getProperty(ConfigConst.PROP_FONT, Font.DIALOG), Font.PLAIN, 12).deriveFont(size);
    }

    /** A monospaced font for the script and pattern editors. */
    public static Font getEditorFont()
    {
        return new Font(Font.MONOSPACED, Font.PLAIN, Integer.parseInt(getProperty(ConfigConst.PROP_FONT_SIZE, "12")));
    }

    public static boolean isJavaRuntimeShown() { return getBoolean("show_java_runtime", false); }

    public static void runTask(Task<?, ?> task)
    {
        application.getContext().getTaskService().execute(task);
    }

    // ----- preferences -----

    public static PreferencesEx getPreferences() { return new PreferencesEx(getPrimaryPreferences()); }

    public static Preferences getPrimaryPreferences() { return Preferences.userNodeForPackage(AppConfig.class); }

    public static Preferences getSecondaryPreferences() { return getPrimaryPreferences().node("secondary"); }

    // ----- user, licence, settings from the server -----

    public static void setServerConnection(Remote remote) { serverConnection = remote; }

    /** The connection to the scan server; null while not logged on. */
    public static Remote getServerConnection() { return serverConnection; }

    /** The server's configuration as the client sees it: its address and version. */
    public static Remote getConfiguration() { return serverConnection; }

    /** Locates feature zones in images: the server does it for the client. */
    public static Remote getZoneLocator() { return serverConnection; }

    public static void setUser(User u) { user = u; }

    public static User getUser() { return user; }

    public static String getUserName() { return user != null ? user.getUserName() : null; }

    public static void setLicense(License l) { license = l; }

    public static License getLicense() { return license; }

    public static void setGlobalScript(String script) { globalScript = script; }

    public static String getGlobalScript() { return globalScript; }

    /** Before a script runs from an editor: the jobs' script runtimes are made anew from the scripts as they stand. */
    public static void prepareScriptRun() { scanclient.script.ScriptManager.clearJobRuntimes(); }

    public static void setScanProfiles(List<ScanProfile> profiles) { scanProfiles = profiles; }

    public static List<ScanProfile> getScanProfiles() { return scanProfiles; }

    public static String getProfileName(ScanProfile p) { return p.getName(); }

    // ----- modes and switches -----

    /** The reduced edition: no scripting, annotations or database actions in the setup dialogs. */
    public static boolean isLiteEdition() { return getBoolean("lite_edition", false); }

    public static boolean isStandalone() { return Boolean.getBoolean(ConfigConst.STANDALONE); }

    public static boolean isServerMode() { return !isStandalone(); }

    public static boolean isServerConnectionEnabled() { return !isStandalone(); }

    public static boolean isPersistenceEnabled() { return getBoolean("persistence", true); }

    public static boolean isJobManagementEnabled() { return getBoolean("job_management", true); }

    public static boolean isOfflineModeAvailable() { return getBoolean("offline_mode", false); }

    public static boolean isOnlineRequired() { return !isOfflineModeAvailable(); }

    public static boolean isOptionsMenuEnabled() { return getBoolean("options_menu", true); }

    public static boolean isFileDropDisabled() { return getBoolean("disable_file_drop", false); }

    public static boolean isEmailImportDisabled() { return getBoolean("disable_email_import", false); }

    public static boolean isSamplePageCreationDisabled() { return getBoolean("disable_sample_page_creation", false); }

    public static boolean shouldUploadSamplePages() { return getBoolean("upload_sample_pages", true); }

    public static boolean isWebCaptureEnabled() { return getBoolean("web_capture", false); }

    public static boolean isSaneEnabled() { return getBoolean("sane", !System.getProperty("os.name").startsWith("Windows")); }

    public static boolean isAnnouncementsEnabled() { return getBoolean("announcements", true); }

    public static boolean isBatchCloseAvailable() { return getBoolean("batch_close", true); }

    public static boolean isSplitBatchAllowed() { return getBoolean("split_batch", true); }

    public static boolean isObfuscateImages() { return getBoolean(ConfigConst.PROP_OBFUSCATE_IMAGES, false); }

    public static boolean isEncryptionEnabled() { return getBoolean(ConfigConst.PROP_ENCRYPT_IMAGES, false); }

    public static boolean isPasswordHashed() { return getBoolean(ConfigConst.PROP_HASH_PASSWORD, false); }

    public static void setBackgroundMode(boolean b) { backgroundMode = b; }

    public static boolean isBackgroundMode() { return backgroundMode || GraphicsEnvironment.isHeadless(); }

    // ----- connection state -----

    private static com.miriria.tc.util.PingClient pingClient;

    /** The client the licence ping monitor checks with. */
    public static void setPingClient(com.miriria.tc.util.PingClient client) { pingClient = client; }

    public static void addConnectionStateChangeListener(ConnectionStateChangeListener l) { connectionListeners.add(l); }

    public static void addSessionStateChangeListener(SessionStateChangeListener l) { sessionListeners.add(l); }

    /** Records the state of the link to the server and tells the listeners when it changes. */
    public static void setConnected(boolean now)
    {
        boolean was = connected;
        connected = now;
        communicationLost = !now && (was || communicationLost);
        if (was != now)
            for (ConnectionStateChangeListener l : connectionListeners)
                l.connectionStateChanged(was, now);
    }

    /** Switches to offline mode and tells the session listeners. */
    public static void setOfflineMode(boolean b)
    {
        offlineMode = b;
        if (b)
            for (SessionStateChangeListener l : sessionListeners)
                l.enteredOfflineMode();
    }

    public static boolean isOfflineMode() { return offlineMode; }

    public static boolean isDisconnected() { return !connected; }

    public static boolean isServerDisconnected() { return !connected && !communicationLost; }

    public static boolean isCommunicationLost() { return communicationLost; }

    public static String getConnectionStatus() { return connected ? "online" : offlineMode ? "offline" : "disconnected"; }

    /** Throws when the client is neither configured nor able to reach the server it needs. */
    public static void verifyState()
    {
        if (!configured)
            throw new IllegalStateException("Client configuration not loaded");
        if (isOnlineRequired() && isServerConnectionEnabled() && isDisconnected() && user != null)
            throw new IllegalStateException("Not connected to the server");
    }
}
