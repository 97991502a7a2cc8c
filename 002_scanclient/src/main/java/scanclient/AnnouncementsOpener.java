/*
 * When run, opens the announcements by calling the menu action with a null event, but only if
 * AppConfig enables them and the view has any. A failure is shown through ErrorHandler over the
 * main frame, with a translated message whose key is set once when the class loads.
 */
package scanclient;

import scanclient.gui.utils.ErrorHandler;

class AnnouncementsOpener implements Runnable {
        final ScanClientView view;
        private static final String errorMessageKey;

        // Decodes the obfuscated string constant.
        static {
            errorMessageKey = decode("", 134);
        }

        AnnouncementsOpener(ScanClientView view) {
            this.view = view;
        }

        /**
         * Each character is XORed with the key combined with one of seven masks, chosen by the
         * character's position modulo 7, and the result is interned.
         */
        private static String decode(String encoded, int key) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 212;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 183;
                        break;
                    case 5:
                        mask = 246;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }

        public void run() {
            try {
                if (AppConfig.isAnnouncementsEnabled())
                    if (view.announcements.size() > 0)
                        view.mnuAnnouncementsActionPerformed(null);
            } catch (Exception ex) {
                // An exception from the menu action itself, not only from the checks, is caught
                // here and reported rather than passed to the caller.
                ErrorHandler.handleError(AppConfig.getMainFrame(), ScanClientView.getTransMsg(errorMessageKey), ex);
            }
        }
    }
