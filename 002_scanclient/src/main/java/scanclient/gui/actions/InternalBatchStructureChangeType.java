package scanclient.gui.actions;

/**
 * The kinds of change the batch tree actions make to a batch's structure.
 */
public enum InternalBatchStructureChangeType
{
    DEFAULT_EMPTY_NODES_CREATED,
    NEW_FOLDER_BEFORE,
    NEW_FOLDER_AFTER,
    NEW_DOC_BEFORE,
    NEW_DOC_AFTER,
    NEW_DOCUMENT_IN_FOLDER,
    DOCUMENT_FROM_PAGES,
    DOCUMENTS_SPLITTED,
    FOLDER_SPLITTED,
    EXTRACTED_PAGES,
    NODES_DELETED
}
