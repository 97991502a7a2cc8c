package scanclient;

import java.util.EventObject;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import scanclient.comm.ConfigConst;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.BatchPersistConst;
import scanclient.util.CommonInitUtils;
import scanclient.util.ImageUtils_OpenCV;

import daltetec.gui.GuiConfig;

/**
 * The desktop client: reads the configuration, prepares the shared services and shows the main window.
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

        view = new ScanClientView(this);
        AppConfig.setMainFrame(view.getFrame());
        show(view);
    }

    public boolean canExit()
    {
        return view == null || view.canExit(new EventObject(this));
    }
}
