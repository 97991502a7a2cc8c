/*
 * Tests the document type tree: one group holding an invoice document with a first and a last page
 * type is shown, and rows are selected in the tree itself. Page selections reach the
 * PageTypesListener, while the panel's getters give the selected page and its owning document.
 * Only pageSelected records anything; the other callbacks are left empty.
 */
package scanclient.gui.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import com.miriria.tc.model.object.PagePosition;

import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.CGroup;
import daltetec.model.cognition.CPage;

class DocumentTypesPanelTest
{
    @Test
    void selectingAPageTypeTellsTheListenerAndGivesItsDocument()
    {
        CPage first = new CPage("invoice-1", PagePosition.First);
        CPage last = new CPage("invoice-2", PagePosition.Last);
        CDocument invoice = new CDocument("Invoice", new ArrayList<>(Arrays.asList(first, last)), -1, -1);
        List<CPage> selected = new ArrayList<>();
        // The selected list records each page the panel reports, so the test can check both which
        // pages and how many were reported.
        DocumentTypesPanel panel = new DocumentTypesPanel(new PageTypesListener()
        {
            public void pageAdded(CPage page) {}

            public void pageDeleted(CPage page) {}

            public void pageClsIdUpdated(String oldPageClsId, String newPageClsId, boolean page) {}

            public void pageSelected(CPage page) { selected.add(page); }

            public void pageClsEnabledForClassifier(int index, CPage page, boolean value) {}
        });
        // The second argument is passed as null; the test needs only the groups.
        panel.setGroups(Arrays.asList(new CGroup("Mail", Arrays.asList(invoice))), null);

        // The tree is found as the view of the scroll pane that is the panel's first child, so
        // this breaks if the layout changes.
        JTree tree = (JTree) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
        tree.setSelectionRow(1); // the document: no page type
        tree.setSelectionRow(3); // group, document, first page, last page

        // Selecting the document row sends nothing to the listener; only the page row adds an
        // entry.
        assertEquals(Arrays.asList(last), selected);
        assertSame(invoice, panel.getSelectedDocument());
        assertSame(last, panel.getSelectedPage());
    }
}
