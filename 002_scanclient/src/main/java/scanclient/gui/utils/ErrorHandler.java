package scanclient.gui.utils;

import java.awt.Component;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.comm.ConfigConst;
import scanclient.util.translate.TrMessage;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.ErrorHandlerDialog;
import daltetec.gui.utils.ErrorInfo;

import scanserver.model.EndUserMessageException;

/**
 * Error message display helper.
 *
 */
public class ErrorHandler {
    private static Logger logger;
    private static transient Boolean displayStackTraces; // use null as not configured state
    final static Object displayStackTracesSync;

    private static final String[] messages;

    static {
        // Decodes the message table from its packed, length-prefixed form
        String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 218;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 30;
                        break;
                    case 1:
                        mask = 227;
                        break;
                    case 2:
                        mask = 154;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 192;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '"';
            position = -1;
            key = 29;
            lastPart = true;
        }
        messages = decoded;
        logger = Logger.getLogger(messages[15]);
        displayStackTraces = null;
        displayStackTracesSync = new Object();
    }
    
    public static void handleError(Component parentComponent, final String message, Throwable error) {
        if(error.getClass().getName().equals(messages[13])) {
            List<TrMessage> errorters =
                    EndUserMessageException.getTrErrorsFromJAXBExceptionObject(error);
            if(errorters==null) { // not EndUserMessageException exception
                errorters = Arrays.asList(TrMessage.make(error.getMessage()));
            }
            logger.warn(messages[16] + error.getMessage());
            if(errorters.size() > 1) {
                JOptionPane.showMessageDialog(parentComponent, MultiItemPane.createFromTrMessageList(errorters, message),
                        AppConfig.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
            } else {
                String msg = errorters.get(0).format(GuiConfig.getCurrentTranslator());
                showDialog(parentComponent, msg, AppConfig.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
            }
        } else {
            synchronized (displayStackTracesSync) {
                if (displayStackTraces == null) {
                    String dsp = ConfigConst.getProperty(messages[12], messages[14]);
                    if (dsp != null) {
                        displayStackTraces = Boolean.valueOf(dsp);
                    }
                }
            }
            if (displayStackTraces != null && displayStackTraces) {
                                
                Logger.getLogger(parentComponent == null ? ErrorHandler.class : parentComponent.getClass())
                        .error(message, error);

                Stack<String> stringStack = new Stack<String>();
                Throwable cause = error;
                while (cause != null) {
                    stringStack.push(cause.getMessage());
                    cause = cause.getCause();
                }

                String strace = "";
                while (stringStack.size() > 0) {
                    strace += messages[4] + stringStack.pop() + messages[0];
                }

                showDialog(parentComponent, new ErrorInfo(messages[2],
                                                      message, null, null,
                                                      error, Level.SEVERE, null));                        
            } else {

                StringBuffer sb = new StringBuffer(messages[1]);

                sb.append(String.format(messages[3], message));

                while (error != null) {
                    sb.append(messages[8]);
                    sb.append(String.valueOf(error.getMessage())
                            .replaceAll("", messages[9])
                            .replaceAll("", messages[10])
                            .replaceAll("", messages[5])
                    );
                    sb.append(messages[6]);
                    error = error.getCause();
                }
                sb.append(messages[7]);
                sb = new StringBuffer(sb.toString()
                                                      .replaceAll("\r", "")
                                                      .replaceAll("\n", messages[6])
                                                      .replaceAll("\t", messages[17]));
                showDialog(parentComponent, sb.toString(), AppConfig.getDialogTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    
    public static void showDialog(final Component parent, final String msg, final String title, final int version) {
        Runnable showMessageDialog = new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(parent, msg, title, version);
            }
        };
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(showMessageDialog);
            } catch (Exception e) {
                logger.error(messages[11], e);
            }
        } else {
            showMessageDialog.run();
        }
    }

    public static void showDialog(final Component owner, final ErrorInfo errorInfo) {
        Runnable showDialogInvoker = new Runnable() {
            public void run() {
                Window parentWindow = findWindow(owner);
                ErrorHandlerDialog dialog = new ErrorHandlerDialog(parentWindow, true);
                dialog.setPersistWindowState(false);
                dialog.setErrorInfo(errorInfo);
                dialog.pack();
                dialog.setDetailsVisible(false);
                dialog.setDefaultCloseOperation(
                        JDialog.DISPOSE_ON_CLOSE);
                dialog.setLocationRelativeTo(owner);
                dialog.setVisible(true);
            }
        };
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(showDialogInvoker);
            } catch (Exception e) {
                logger.error(e);
            }
        } else {
            showDialogInvoker.run();
        }
    }

    public static Window findWindow(Component c) {
        if (c == null) {
            return JOptionPane.getRootFrame();
        }
        if (c instanceof Window) {
            return (Window) c;
        }
        return findWindow(c.getParent());
    }
    
}
