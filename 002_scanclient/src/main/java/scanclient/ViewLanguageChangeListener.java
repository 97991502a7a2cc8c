package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ViewLanguageChangeListener implements PropertyChangeListener {
        final ScanClientView this$0;

        ViewLanguageChangeListener(ScanClientView view) {
            this$0 = view;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            this$0.reloadLanguage();
        }
    }
