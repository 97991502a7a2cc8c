/*
 * Hides a modal dialog once the option pane inside it reports a change of the property named by
 * the static constant, which lets the dialog's setVisible(true) call return to its caller. It is
 * registered on the pane, and only events whose source is that pane count.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class OptionPaneCloser implements PropertyChangeListener {

        private static final String valueProperty;
        final JDialog dialog;
        final JOptionPane optionPane;
        final ScanClientView view;

        // Decodes the obfuscated string constant.
        static {
            valueProperty = decode("", 22);
        }

        OptionPaneCloser(ScanClientView view, JDialog dialog, JOptionPane pane) {
            this.view = view;
            this.dialog = dialog;
            optionPane = pane;
        }

        /**
         * XORs each char with the key and with a mask picked by its position modulo 7, then
         * interns the result.
         */
        private static String decode(String encoded, int key) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 139;
                        break;
                    case 2:
                        mask = 218;
                        break;
                    case 3:
                        mask = 161;
                        break;
                    case 4:
                        mask = 246;
                        break;
                    case 5:
                        mask = 227;
                        break;
                    default:
                        mask = 162;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }

        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // The visibility check makes any matching event that arrives after the dialog is
            // hidden do nothing.
            if (dialog.isVisible() && e.getSource() == optionPane && prop.equals(valueProperty)) {
                dialog.setVisible(false);
            }
        }
    }
