package scanclient;

class ScanClientView$25 implements Runnable {
        final ScanClientView this$0;

        ScanClientView$25(ScanClientView view) {
            this$0 = view;
        }

        public void run() {
            this$0.mnuAnnouncements.setEnabled(this$0.announcements.size() > 0);
        }
    }
