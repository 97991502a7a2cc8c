package scanclient;

class ScanClientView$7 implements AppConfig.ConnectionStateChangeListener {
        final ScanClientView this$0;

        ScanClientView$7(ScanClientView view) {
            this$0 = view;
        }

        public void connectionStateChanged(boolean connected, boolean wasLoggedon) {
            this$0.connectionStateChanged(wasLoggedon);
        }
    }
