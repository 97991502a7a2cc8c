/*
 * Records which button closed a dialog: the pressed button goes into the shared holder, then the
 * button's enclosing window is hidden.
 */
package scanclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import scanclient.util.Holder;

class DialogButtonListener implements ActionListener {

    final Holder btnPressed;
    
    final ScanClientView view;

    DialogButtonListener(ScanClientView view, Holder btnPressed) {
        this.view = view;
        this.btnPressed = btnPressed;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Stored before the window is hidden, so whoever waits on the window's closing finds the
        // holder already set.
        btnPressed.set((JButton) ev.getSource());
        SwingUtilities.getWindowAncestor((JButton) ev.getSource()).setVisible(false);
    }

}
