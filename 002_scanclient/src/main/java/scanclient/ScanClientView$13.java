package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ScanClientView$13 implements PropertyChangeListener {

    final ScanClientView view;

    ScanClientView$13(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean active = (Boolean) evt.getNewValue();
        view.lblDownloading.setVisible(active);
    }

}
