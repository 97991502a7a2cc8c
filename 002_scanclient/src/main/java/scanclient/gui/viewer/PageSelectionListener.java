/*
 * Clears the folder and document selections whenever the page selection changes, even while it is
 * still adjusting, so that only pages stay selected.
 */
package scanclient.gui.viewer;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PageSelectionListener implements ListSelectionListener {
    final MultiDocViewer owner;

    PageSelectionListener(MultiDocViewer _pcls) {
        owner = _pcls;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        owner.getFoldersSelectionModel().clearSelection();
        owner.getDocsSelectionModel().clearSelection();
    }
}
