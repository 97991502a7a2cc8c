package scanclient;

class AnnouncementsMenuUpdater implements Runnable {
        final ScanClientView this$0;

        AnnouncementsMenuUpdater(ScanClientView view) {
            this$0 = view;
        }

        public void run() {
            this$0.mnuAnnouncements.setEnabled(this$0.announcements.size() > 0);
        }
    }
