/*
 * Checks that the viewer's folder, document and page selection models exclude each other:
 * selecting in one clears the others.
 */
package scanclient.gui.viewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MultiDocViewerTest
{
    @Test
    void selectingFoldersDocumentsOrPagesClearsTheOtherKinds()
    {
        MultiDocViewer mdv = new MultiDocViewer();

        mdv.getDocsSelectionModel().setSelectionInterval(1, 1);
        // Selecting a folder clears the document selection made just before.
        mdv.getFoldersSelectionModel().setSelectionInterval(0, 0);
        assertTrue(mdv.getDocsSelectionModel().isSelectionEmpty());
        assertTrue(mdv.getFoldersSelectionModel().isSelectedIndex(0));

        // Selecting a document in turn clears the folder selection.
        mdv.getDocsSelectionModel().setSelectionInterval(2, 2);
        assertTrue(mdv.getFoldersSelectionModel().isSelectionEmpty());
        assertTrue(mdv.getDocsSelectionModel().isSelectedIndex(2));

        // A page selection clears both folders and documents.
        mdv.getPagesSelectionModel().setSelectionInterval(0, 0);
        assertTrue(mdv.getDocsSelectionModel().isSelectionEmpty());
        assertTrue(mdv.getFoldersSelectionModel().isSelectionEmpty());
    }
}
