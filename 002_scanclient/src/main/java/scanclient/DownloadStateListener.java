/*
 * Shows the view's downloading label while the observed property's new value is true, and hides it
 * when false.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DownloadStateListener implements PropertyChangeListener {

    final ScanClientView view;

    DownloadStateListener(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Unboxing expects a non-null Boolean; any other value throws.
        boolean active = (Boolean) evt.getNewValue();
        view.lblDownloading.setVisible(active);
    }

}
