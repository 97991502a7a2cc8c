/*
 * Warns the user when contact with the server is lost, showing each distinct message at most once.
 * A checkbox in the dialog lets the user silence all further warnings. msgMap and userOverride are
 * static, so this suppression applies across the whole application. If server connection is
 * enabled when the class loads, a listener clears both once the connection comes back up, so a
 * later loss is reported again. The dialog texts come from resourceKeys.
 */
package scanclient.gui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import scanclient.AppConfig;

import daltetec.gui.GuiConfig;

public class ServerCommunicationLostNotifier {

    /**
     * Messages already shown, keyed by exact text; a key mapped to true blocks a repeat.
     */
    private static Map<String, Boolean> msgMap;
    /**
     * Set from the dialog checkbox; while true, showNotification returns without showing anything.
     */
    private static boolean userOverride;

    /**
     * Four strings: the message, title and checkbox translation keys at 0 to 2, and at 3 the
     * second argument passed with each of them.
     */
    private static final String[] resourceKeys;

    static {
        // decode the obfuscated string table, packed into two strings
        String[] table = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = 28;
        int pos = -1;
        int key = 218;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 231;
                        break;
                    case 2:
                        mask = 232;
                        break;
                    case 3:
                        mask = 213;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 245;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            // Same layout as the panel's table: the character after each segment gives the length
            // of the next segment.
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = 32;
            pos = -1;
            key = 134;
            secondPart = true;
        }
        resourceKeys = table;
    }

    static{
        // Static blocks run in textual order, so resourceKeys is already filled when this block
        // runs.
        msgMap = new HashMap<String, Boolean>();
        userOverride = false;
        //If server connection goes up, release message prohibition map and user override check state
        if(AppConfig.isServerConnectionEnabled()){
            // Registered only if server connection is enabled at class-load time; without it,
            // nothing here resets msgMap or userOverride.
            AppConfig.addConnectionStateChangeListener(new AppConfig.ConnectionStateChangeListener() {

                @Override
                public void connectionStateChanged(boolean oldState, boolean newState) {
                    // Only a change to connected resets the state; losing the connection leaves
                    // suppression as it is.
                    if (newState) {
                       msgMap.clear();
                       userOverride = false; 
                    }
                }
            });
        }
    }
    
    /**
     * The first call with message X shows the dialog and records X. A second call with X returns
     * at once. A different message still shows, unless the box was ticked.
     */
    public static void showNotification(String message) {

        if (userOverride == true) {
            return;
        }

        Boolean isShowed = msgMap.get(message);

        if (isShowed != null && isShowed.booleanValue()) {
            return;
        }


        JPanel msgPanel = new JPanel();        
        msgPanel.setLayout(new BoxLayout(msgPanel, BoxLayout.PAGE_AXIS));
        // The lost-connection message is passed as the single argument of the translated text.
        msgPanel.add(new JLabel(GuiConfig.getTransMsg(resourceKeys[0], resourceKeys[3],
				new Object[]{message})));
        msgPanel.add(Box.createVerticalStrut(10));
        JCheckBox overrideCheckBox = new JCheckBox(GuiConfig.getTransMsg(resourceKeys[2], resourceKeys[3], new Object[0]));
        msgPanel.add(overrideCheckBox);
        
        JOptionPane.showMessageDialog(       
                AppConfig.getMainFrame(),
                msgPanel,
                GuiConfig.getTransMsg(resourceKeys[1], resourceKeys[3], new Object[0]),
                JOptionPane.WARNING_MESSAGE
                );

        // showMessageDialog is modal, so the message is recorded only after the user closes the
        // dialog.
        msgMap.put(message, true);
        // The checkbox is read after the dialog closes. Ticking it suppresses every later message
        // until the connection listener, if one was registered, resets it.
        userOverride = overrideCheckBox.isSelected();

    }
}
