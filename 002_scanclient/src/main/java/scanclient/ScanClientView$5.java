package scanclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScanClientView$5 implements ActionListener {
        final ScanClientView this$0;

        ScanClientView$5(ScanClientView view) {
            this$0 = view;
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
