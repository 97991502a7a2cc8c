/*
 * Waits in the background until the release manager has no pending batches, or until the holder's
 * flag asks it to stop, and then hides the dialog that shows the wait.
 */
package scanclient;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

import scanclient.model.release.RemoteReleaseManager;
import scanclient.util.Holder;

class PendingUploadsWaiter extends SwingWorker {
        final ScanClientView view;
        final RemoteReleaseManager rrm;
        final Holder doExit;
        final JDialog dialog;

        PendingUploadsWaiter(ScanClientView view, RemoteReleaseManager manager, Holder holder, JDialog dialog) {
            super();
            this.view = view;
            rrm = manager;
            doExit = holder;
            this.dialog = dialog;
        }

        /**
         * Polls every 100 ms and ignores an interrupted sleep. The result is true when the uploads
         * are done and false when the flag ended the wait.
         */
        protected Object doInBackground() throws Exception {
            do {
                if (rrm.getPendingBatchesCount() <= 0) break;
                try {
                    Thread.currentThread().sleep(100L);
                } catch (Exception ex1) {
                }
                if (((Boolean) doExit.get()).booleanValue()) return Boolean.valueOf(false);
            } while (true);
            return Boolean.valueOf(true);
        }

        /**
         * done runs on the event thread once doInBackground has finished, so the modal dialog
         * closes in either case.
         */
        protected void done() {
            dialog.setVisible(false);
        }
    }
