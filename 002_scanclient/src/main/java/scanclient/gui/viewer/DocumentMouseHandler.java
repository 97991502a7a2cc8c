/*
 * Turns mouse presses and releases on a document into selection updates and context-menu requests
 * on the single-document viewer. It shares the viewer's dragging flag with the drag listeners, so
 * a release that ends a drag is ignored. Read-only mode, or sticky selection mode with an empty
 * selection, suppresses the menu.
 */
package scanclient.gui.viewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DocumentMouseHandler
        extends MouseAdapter {

    public void mouseReleased(MouseEvent e) {
        // The finally clears the flag even on the early return, so a drag suppresses only the one
        // release that ends it.
        try {
            if (viewer.dragging) {
                return;
            }
        }
        finally {
            viewer.dragging = false;
        }

        // update the selection
        viewer.processSelection(e.isControlDown(), e.isShiftDown(), e.getButton());

        // The popup check comes after the selection update, so the menu sees the new selection.
        if (e.isPopupTrigger()) {

            if (mdv.isReadOnly()) {
                return;
            }
            if ((mdv.isStickySelectionMode()) &&
                    (mdv.getDocsSelectionModel().isSelectionEmpty())) {
                return;
            }
            viewer.showDocumentContextMenu(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (e.isPopupTrigger())
            viewer.showDocumentContextMenu(e);
    }

    public void mousePressed(MouseEvent e) {

        if (mdv.isReadOnly())
            return;
        if ((mdv.isStickySelectionMode()) &&
                (mdv.getDocsSelectionModel().isSelectionEmpty())) {
            return;
        }
        // A press on cmdActions2 opens the menu with any button, not only the platform popup
        // trigger.
        if (e.getSource() == viewer.cmdActions2) {
            //select first, then show the menu
            viewer.processSelection(e.isControlDown(), e.isShiftDown(), e.getButton());
            viewer.showDocumentContextMenu(e);
            return;
        }
        // The popup trigger is checked on both press and release because platforms differ on which
        // event reports it.
        if (e.isPopupTrigger()) {
            viewer.showDocumentContextMenu(e);
        }
    }

    DocumentMouseHandler(SingleDocViewer viewer, MultiDocViewer mdv) {

        super();
        this.viewer = viewer;
        this.mdv = mdv;

    }

    final MultiDocViewer mdv;
    final SingleDocViewer viewer;
}
