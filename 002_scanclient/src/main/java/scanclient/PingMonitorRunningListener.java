/*
 * Passes each change of the monitor's running state, as its new Boolean value, to the view's
 * licence handler.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PingMonitorRunningListener implements PropertyChangeListener {
        final ScanClientView view;

        PingMonitorRunningListener(ScanClientView view) {
            this.view = view;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            view.ittcLicenseStatusChanged((Boolean) evt.getNewValue());
        }
    }
