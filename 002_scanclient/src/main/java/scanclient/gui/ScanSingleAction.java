/*
 * Swing action whose handler does nothing when triggered.
 */
package scanclient.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ScanSingleAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent arg0) {
    }

}
