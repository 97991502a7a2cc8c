/*
 * Enables the announcements menu item while the view holds at least one announcement, and disables
 * it when there are none.
 */
package scanclient;

class AnnouncementsMenuUpdater implements Runnable {
        final ScanClientView view;

        AnnouncementsMenuUpdater(ScanClientView view) {
            this.view = view;
        }

        public void run() {
            view.mnuAnnouncements.setEnabled(view.announcements.size() > 0);
        }
    }
