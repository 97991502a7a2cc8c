/*
 * Reloads the view's language on any property change it is registered for, ignoring the event's
 * property name and values.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ViewLanguageChangeListener implements PropertyChangeListener {
        final ScanClientView view;

        ViewLanguageChangeListener(ScanClientView view) {
            this.view = view;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            view.reloadLanguage();
        }
    }
