/*
 * Works the same way as the document listener, but for the folder list: when a folder selection
 * settles, the folder viewer at the lowest selected index is repainted and the document selection
 * is cleared. When the folder selection becomes empty, the folder viewer at the anchor index is
 * repainted. The muteDocs and muteFld flags, shared with the document listener, stop a clear
 * started here from triggering a clear back.
 */
package scanclient.gui.viewer;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FolderSelectionListener implements ListSelectionListener {
    final MultiDocViewer owner;

    FolderSelectionListener(MultiDocViewer _pcls, SelectionMuteFlag muteDocs, SelectionMuteFlag muteFld) {
        owner = _pcls;
        this.muteDocs = muteDocs;
        this.muteFld = muteFld;
    }

    final SelectionMuteFlag muteDocs;
    final SelectionMuteFlag muteFld;

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Adjusting events are ignored, so a drag clears the other list only once.
        if (! owner.getFoldersSelectionModel().isSelectionEmpty() && ! e.getValueIsAdjusting())  {
            int minIndex = owner.getFoldersSelectionModel().getMinSelectionIndex();
            FolderViewer folderViewer = owner.getNthFV(minIndex);
            if (folderViewer != null) {
                folderViewer.repaint();
            } // end of if ()
            if (! muteDocs.muted)   {
                muteFld.muted = true;
                owner.getDocsSelectionModel().clearSelection();
                muteFld.muted = false;
            } // end of if ()
        } // end of if ()
        if (owner.getFoldersSelectionModel().isSelectionEmpty()) {
            int anchorIndex = owner.getFoldersSelectionModel().getAnchorSelectionIndex();
            FolderViewer folderViewer = owner.getNthFV(anchorIndex);
            if (folderViewer != null) {
                folderViewer.repaint();
            } // end of if ()
        } // end of if ()
    }
}
