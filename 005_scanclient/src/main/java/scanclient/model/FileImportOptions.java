/*
 * Holds the choices for a file import about when documents are created: for multi-document files,
 * for electronic documents, and for each file. Callers start from DEFAULT or a fresh instance,
 * change flags through setters, compare two sets with equalsWithFileImportOptions and copy one
 * with backup.
 */
package scanclient.model;

/**
 * Options when performing a file import
 * 
 */
public class FileImportOptions extends ImportOptions {

    // default options on import
    public static FileImportOptions DEFAULT = new FileImportOptions();

    /**
     * A new instance creates documents for multi-docs and e-docs but not one per file.
     */
    protected boolean createDocumentsForMultiDocs = true;
    protected boolean createDocumentsForEDocs = true;
    protected boolean createDocumentsForEachFile = false;

    public boolean isCreateDocumentsForMultiDocs() {
        return createDocumentsForMultiDocs;
    }

    public void setCreateDocumentsForMultiDocs(boolean createDocumentsForMultiDocs) {
        this.createDocumentsForMultiDocs = createDocumentsForMultiDocs;
    }

    public boolean isCreateDocumentsForEachFile() {
        return createDocumentsForEachFile;
    }

    public void setCreateDocumentsForEachFile(boolean createDocumentsForEachFile) {
        this.createDocumentsForEachFile = createDocumentsForEachFile;
    }

    public boolean isCreateDocumentsForEDocs() {
        return createDocumentsForEDocs;
    }

    public void setCreateDocumentsForEDocs(boolean createDocumentsForEDocs) {
        this.createDocumentsForEDocs = createDocumentsForEDocs;
    }

    /**
     * Compares only these three flags, not any state inherited from ImportOptions, and returns
     * false for null or at the first flag that differs. For example, DEFAULT against an instance
     * after setCreateDocumentsForEachFile(true) returns false at the third check.
     */
    public boolean equalsWithFileImportOptions(FileImportOptions options) {
        if (options == null) {
            return false;
        }

        if (createDocumentsForMultiDocs != options.createDocumentsForMultiDocs) {
            return false;
        }

        if (createDocumentsForEDocs != options.createDocumentsForEDocs) {
            return false;
        }

        if (createDocumentsForEachFile != options.createDocumentsForEachFile) {
            return false;
        }

        return true;
    }

    /**
     * The cast succeeds only if super.backup() returns a FileImportOptions, otherwise it throws
     * ClassCastException.
     */
    @Override
    public FileImportOptions backup() {
        return (FileImportOptions) super.backup();
    }

}
