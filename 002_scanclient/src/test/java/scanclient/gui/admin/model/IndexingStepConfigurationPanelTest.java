/*
 * Checks the sort order of index classes for the indexing step: the batch class first, then folder
 * classes, then document classes by name.
 */
package scanclient.gui.admin.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;

class IndexingStepConfigurationPanelTest {

    @Test
    void batchThenFolderThenDocumentClassesEachByName() {
        DocumentClass invoice = new DocumentClass();
        invoice.setName("Invoice");
        DocumentClass contract = new DocumentClass();
        contract.setName("Contract");
        FolderClass folder = new FolderClass();
        folder.setName("Customer");
        BatchClass batch = new BatchClass();
        batch.setName("Zbatch");
        // The rows start in mixed order, so both the type order and the name order show.
        List<IndexClass> rows = new ArrayList<>(Arrays.asList(invoice, folder, contract, batch));

        IndexingStepConfigurationPanel.sortIndexClassesByTypeAndName(rows);

        // Zbatch comes first despite its name because type is compared before name; Contract then
        // comes before Invoice by name.
        assertEquals(Arrays.asList(batch, folder, contract, invoice), rows);
    }
}
