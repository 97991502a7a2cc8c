/*
 * Responds to every property change, whatever its name, by applying the theme the ThemeManager
 * currently reports to the view.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.gui.theme.ThemeManager;

class ThemeChangeListener implements PropertyChangeListener {

    final ScanClientView view;

    ThemeChangeListener(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

}
