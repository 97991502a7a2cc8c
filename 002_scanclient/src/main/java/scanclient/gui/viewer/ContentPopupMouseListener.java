/*
 * Asks the owning MultiDocViewer to show its actions menu whenever a click or a button release is
 * reported as the platform's popup trigger.
 */
package scanclient.gui.viewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContentPopupMouseListener extends MouseAdapter {
    final MultiDocViewer owner;

    ContentPopupMouseListener(MultiDocViewer _pcls) {
        owner = _pcls;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 3) {
            ;
        } // end of if ()
        if (e.isPopupTrigger()) {
            owner.showActionsMenu(e);
        } // end of if ()
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        // Some platforms flag the popup trigger only on release.
        if (me.isPopupTrigger()) {
            owner.showActionsMenu(me);
        } // end of if ()
    }
}
