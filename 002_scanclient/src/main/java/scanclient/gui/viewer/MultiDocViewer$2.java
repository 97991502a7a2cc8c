package scanclient.gui.viewer;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MultiDocViewer$2 implements ListSelectionListener {
    final MultiDocViewer owner;

    MultiDocViewer$2(MultiDocViewer _pcls) {
        owner = _pcls;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        owner.getFoldersSelectionModel().clearSelection();
        owner.getDocsSelectionModel().clearSelection();
    }
}
