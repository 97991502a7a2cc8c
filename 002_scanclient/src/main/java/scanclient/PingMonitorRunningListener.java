package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PingMonitorRunningListener implements PropertyChangeListener {
        final ScanClientView this$0;

        PingMonitorRunningListener(ScanClientView view) {
            this$0 = view;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            this$0.ittcLicenseStatusChanged((Boolean) evt.getNewValue());
        }
    }
