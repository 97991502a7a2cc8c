/*
 * Action listener that keeps a reference to the scan client view; its handler does no work when an
 * event arrives.
 */
package scanclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatusMessageTimerListener implements ActionListener {
        final ScanClientView view;

        StatusMessageTimerListener(ScanClientView view) {
            this.view = view;
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
