package scanclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BusyIconAnimator implements ActionListener {
        final ScanClientView this$0;

        BusyIconAnimator(ScanClientView view) {
            this$0 = view;
        }

        public void actionPerformed(ActionEvent e) {
            this$0.busyIconIndex = (this$0.busyIconIndex + 1) % this$0.busyIcons.length;
            this$0.statusAnimationLabel.setIcon(this$0.busyIcons[this$0.busyIconIndex]);
        }
    }
