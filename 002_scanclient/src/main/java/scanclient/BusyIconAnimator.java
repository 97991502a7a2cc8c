/*
 * On each action event, moves the view's shared busy-icon index one step and shows that icon; the
 * index wraps modulo the icon count.
 */
package scanclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BusyIconAnimator implements ActionListener {
        final ScanClientView view;

        BusyIconAnimator(ScanClientView view) {
            this.view = view;
        }

        public void actionPerformed(ActionEvent e) {
            // With 15 icons, index 14 wraps to 0.
            view.busyIconIndex = (view.busyIconIndex + 1) % view.busyIcons.length;
            view.statusAnimationLabel.setIcon(view.busyIcons[view.busyIconIndex]);
        }
    }
