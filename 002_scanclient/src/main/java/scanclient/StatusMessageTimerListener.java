package scanclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatusMessageTimerListener implements ActionListener {
        final ScanClientView this$0;

        StatusMessageTimerListener(ScanClientView view) {
            this$0 = view;
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
