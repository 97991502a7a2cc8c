package scanclient;

import java.util.EventObject;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import scanclient.comm.ConfigConst;
import scanclient.gui.LoginDialog;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.BatchPersistConst;
import scanclient.model.remote.Remote;
import scanclient.util.CommonInitUtils;
import scanclient.util.ImageUtils_OpenCV;
import scanclient.util.LoginHelpers;

import daltetec.gui.GuiConfig;

/**
 * The desktop client: reads the configuration, prepares the shared services, signs in to the
 * server (in server mode) and shows the main window.
 */
public class ScanClientApp extends SingleFrameApplication
{
    private static final Logger logger = Logger.getLogger(ScanClientApp.class);

    private ScanClientView view;

    public static void main(String[] args)
    {
        launch(ScanClientApp.class, args);
    }

    public static ScanClientApp getApplication()
    {
        return Application.getInstance(ScanClientApp.class);
    }

    public ScanClientView getView()
    {
        return view;
    }

    /** Start steps shared by the client and the form designer, on the event thread. */
    public static void commonStartup()
    {
        GuiConfig.setUserPreferences(AppConfig.getPreferences());
        ThemeManager.getInstance().loadThemePreferences(AppConfig.getPrimaryPreferences());
    }

    /**
     * Start steps shared by the client and the form designer that may run beside the window:
     * loads the native image library.
     */
    public static void commonAsyncStartup(boolean async)
    {
        Runnable init = ImageUtils_OpenCV::init;
        if (async) {
            Thread t = new Thread(init, "startup");
            t.setDaemon(true);
            t.start();
        } else {
            init.run();
        }
    }

    @Override
    protected void startup()
    {
        String baseDir = ConfigConst.getProperty(ConfigConst.PROP_APP_DIR);
        CommonInitUtils.initLog4J(baseDir, null);
        AppConfig.loadConfig();
        AppConfig.applyConfig();
        BatchPersistConst.init(AppConfig.getPersistDirectory(), AppConfig.getPersistSettings(), AppConfig.getPersistOptions(), true);
        AppConfig.setApplication(this);

        commonAsyncStartup(true);
        commonStartup();

        if (AppConfig.isServerMode() && !signIn())
        {
            exit();
            return;
        }

        view = new ScanClientView(this);
        AppConfig.setMainFrame(view.getFrame());
        show(view);
    }

    /**
     * Signs in to the server through the configured login helper; else, or when the helper's
     * sign-in fails and it asks for the dialog, through the login dialog. The session's heartbeat
     * then starts. False when the sign-in is cancelled or fails.
     */
    private boolean signIn()
    {
        Remote.preInit();
        String server = AppConfig.getProperty(ConfigConst.PROP_SERVER, null);
        String helper = AppConfig.getProperty(ConfigConst.PROP_LOGIN_HELPER, null);
        Remote remote = null;
        if (helper != null)
        {
            LoginHelpers.LoginHelperResult result = LoginHelpers.loginWithHelper(helper,
                    server != null ? server : AppConfig.getProperty(ConfigConst.PROP_DEFAULT_SERVER, null),
                    name -> AppConfig.getProperty(name, null));
            if (result != null && result.loginSucceeded)
                remote = result.remote;
            else if (result == null || !result.displayLoginDialog)
            {
                logger.error("Sign-in through " + helper + " failed: " + (result != null ? result.loginError : null));
                return false;
            }
        }
        if (remote == null)
        {
            LoginDialog dialog = new LoginDialog(null, true);
            if (server != null)
                dialog.setServer(server);
            dialog.setVisible(true);
            if (!dialog.isAuthorized())
                return false;
            remote = dialog.getRemote();
        }
        remote.start();
        return true;
    }

    public boolean canExit()
    {
        return view == null || view.canExit(new EventObject(this));
    }
}
