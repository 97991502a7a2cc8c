package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.gui.theme.ThemeManager;

class ScanClientView$10 implements PropertyChangeListener {

    final ScanClientView view;

    ScanClientView$10(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

}
