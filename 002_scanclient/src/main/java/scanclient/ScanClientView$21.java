package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ScanClientView$21 implements PropertyChangeListener {
        final ScanClientView this$0;

        ScanClientView$21(ScanClientView view) {
            this$0 = view;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            this$0.reloadLanguage();
        }
    }
