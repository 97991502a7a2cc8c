/*
 * Delegates the application's exit veto to the view, which returns whether exit may proceed.
 */
package scanclient;

import java.util.EventObject;

import org.jdesktop.application.Application;

class ViewExitListener implements Application.ExitListener {
        final ScanClientView view;

        ViewExitListener(ScanClientView view) {
            this.view = view;
        }

        public boolean canExit(EventObject event) {
            return view.canExit(event);
        }

        /**
         * No shutdown work is done here.
         */
        public void willExit(EventObject event) {
        }
    }
