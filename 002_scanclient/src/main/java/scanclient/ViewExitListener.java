package scanclient;

import java.util.EventObject;

import org.jdesktop.application.Application;

class ViewExitListener implements Application.ExitListener {
        final ScanClientView this$0;

        ViewExitListener(ScanClientView view) {
            this$0 = view;
        }

        public boolean canExit(EventObject event) {
            return this$0.canExit(event);
        }

        public void willExit(EventObject event) {
        }
    }
