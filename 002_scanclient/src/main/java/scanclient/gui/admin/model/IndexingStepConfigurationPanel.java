package scanclient.gui.admin.model;

import java.util.Comparator;
import java.util.List;

import scanclient.model.index.BatchClass;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;

/**
 * The configuration of an indexing step; of it, the order in which its index classes are listed.
 */
public class IndexingStepConfigurationPanel {

    /**
     * Sorts index classes as the batch is built: the batch class, then the folder classes, then
     * the document classes, each group by name.
     */
    @SuppressWarnings("unchecked")
    public static void sortIndexClassesByTypeAndName(List rows) {
        ((List<IndexClass>) rows).sort(Comparator.comparingInt(IndexingStepConfigurationPanel::typeRank)
                .thenComparing(IndexClass::getName, Comparator.nullsFirst(Comparator.naturalOrder())));
    }

    private static int typeRank(IndexClass ic) {
        return ic instanceof BatchClass ? 0 : ic instanceof FolderClass ? 1 : 2;
    }
}
