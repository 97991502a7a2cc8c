package scanserver.importd.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Reports an error of the settings GUI: logged, and shown to the user with its cause.
 */
public class ErrorHandler {
    private static final Logger LOG = Logger.getLogger(ErrorHandler.class);

    public static void handleError(Component parentComponent, String message, Throwable error) {
        LOG.error(message, error);
        JOptionPane.showMessageDialog(parentComponent, "<html>" + message + ":<br><br>" + error,
            "Error", JOptionPane.ERROR_MESSAGE);
    }
}
