/*
 * Keeps document and folder selections mutually exclusive: once a document selection settles, the
 * folder selection is cleared, and when the document selection becomes empty, the document viewer
 * at the anchor index is repainted. Two SelectionMuteFlag objects shared with the folder listener
 * keep the two listeners from clearing each other's list in turn.
 */
package scanclient.gui.viewer;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DocumentSelectionListener implements ListSelectionListener {
    final MultiDocViewer owner;

    DocumentSelectionListener(MultiDocViewer _pcls, SelectionMuteFlag muteFld, SelectionMuteFlag muteDocs) {
        owner = _pcls;
        this.muteFld = muteFld;
        this.muteDocs = muteDocs;
    }

    final SelectionMuteFlag muteFld;
    final SelectionMuteFlag muteDocs;

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (! owner.getDocsSelectionModel().isSelectionEmpty() && ! e.getValueIsAdjusting())  {
            owner.getDocsSelectionModel().getMinSelectionIndex();
            if (! muteFld.muted)   {
                // Raised only while clearing, so the folder listener skips its own clearing of the
                // document list.
                muteDocs.muted = true;
                owner.getFoldersSelectionModel().clearSelection();
                muteDocs.muted = false;
            } // end of if ()
        } // end of if ()
        if (owner.getDocsSelectionModel().isSelectionEmpty()) {
            int anchorIndex = owner.getDocsSelectionModel().getAnchorSelectionIndex();
            SingleDocViewer docViewer = owner.getNthSDV(anchorIndex);
            if (docViewer != null) {
                docViewer.repaint();
            } // end of if ()
        } // end of if ()
    }
}
