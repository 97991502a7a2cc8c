package scanclient;

import java.awt.BorderLayout;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import scanclient.model.Batch;

import daltetec.gui.GuiConfig;

/**
 * The main window of the client. Its listeners and tasks are the ScanClientView$N classes.
 */
public class ScanClientView extends FrameView
{
    static final Logger logger = Logger.getLogger(ScanClientView.class);

    /** The views the workspace can show: image, multi-page and multi-document viewer. */
    public enum WSVIEW { IMG, MPV, MDV }

    /** The answer of the checks made before a batch is closed. */
    public enum CloseResult { OK, ABORT }

    final JPopupMenu toolsPopupMenu = new JPopupMenu();

    Batch currentBatch;

    public ScanClientView(SingleFrameApplication app)
    {
        super(app);
        JPanel mainPanel = new JPanel(new BorderLayout());
        setComponent(mainPanel);
        setMenuBar(new JMenuBar());

        app.addExitListener(new ScanClientView$4(this));
        AppConfig.addConnectionStateChangeListener(new ScanClientView$7(this));
        toolsPopupMenu.addPopupMenuListener(new ScanClientView$2(this));
    }

    public static String getTransMsg(String key, Object... args)
    {
        return GuiConfig.getTransMsg(key, ScanClientView.class.getSimpleName(), args);
    }

    String getAbstractButtonText(AbstractButton button)
    {
        return button.getText();
    }

    public Batch getCurrentBatch()
    {
        return currentBatch;
    }

    boolean canExit(EventObject event)
    {
        return true;
    }

    void connectionStateChanged(boolean connected)
    {
        logger.info("Server connection " + (connected ? "up" : "down"));
    }
}
