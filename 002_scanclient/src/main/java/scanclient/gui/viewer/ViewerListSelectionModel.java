/*
 * Adds a check for whether the selection spans more than one index.
 */
package scanclient.gui.viewer;

import javax.swing.DefaultListSelectionModel;

public class ViewerListSelectionModel
        extends DefaultListSelectionModel {

    public boolean isMultipleSelection() {
        // An empty selection gives -1 for both bounds, and a single index gives equal bounds, so
        // both return false.
        return getMinSelectionIndex() < getMaxSelectionIndex();
    }
}
