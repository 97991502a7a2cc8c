package scanclient;

class ViewConnectionStateListener implements AppConfig.ConnectionStateChangeListener {
        final ScanClientView this$0;

        ViewConnectionStateListener(ScanClientView view) {
            this$0 = view;
        }

        public void connectionStateChanged(boolean connected, boolean wasLoggedon) {
            this$0.connectionStateChanged(wasLoggedon);
        }
    }
