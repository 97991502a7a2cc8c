/*
 * Adapts connection-state callbacks to the view, which learns only whether a logon existed and not
 * the connected flag.
 */
package scanclient;

class ViewConnectionStateListener implements AppConfig.ConnectionStateChangeListener {
        final ScanClientView view;

        ViewConnectionStateListener(ScanClientView view) {
            this.view = view;
        }

        public void connectionStateChanged(boolean connected, boolean wasLoggedon) {
            view.connectionStateChanged(wasLoggedon);
        }
    }
