/*
 * Holds the on/off choices for an email import: which renderings of a message to bring in
 * (original, text, RTF, HTML, image, header, attachments) and how to structure the result into
 * documents and folders. Callers read and write the flags through plain getters and setters, start
 * from DEFAULT or a fresh instance, compare two option sets with equalsWithEmailImportOptions, and
 * copy one with backup.
 */
package scanclient.model;

/**
 * Options when performing an email import.
 * 
 */
public class EmailImportOptions extends ImportOptions {
    // default options on import
    public static EmailImportOptions DEFAULT = new EmailImportOptions();

    /**
     * Content flags; a new instance imports only the HTML version and the attachments, with every
     * other rendering and the header switched off.
     */
    protected boolean importOriginalEmail = false;
    protected boolean importTextVersion = false;
    protected boolean importRtfVersion = false;
    protected boolean importHtmlVersion = true;
    protected boolean importAttachments = true;
    protected boolean importIncludeHeader = false;
    protected boolean importImageVersion = false;

    /**
     * Structure flags; a new instance creates documents but no folders and no separate documents
     * for the email or for embedded emails.
     */
    protected boolean createDocuments = true;
    protected boolean createFolder = false;
    protected boolean createFoldersForEmbeddedEmails = false;
    protected boolean createDocumentForEmail = false;
    protected boolean createDocumentForEmbeddedEmail = false;

    public boolean isImportOriginalEmail() {
        return importOriginalEmail;
    }

    public void setImportOriginalEmail(boolean importOriginalEmail) {
        this.importOriginalEmail = importOriginalEmail;
    }

    public boolean isImportTextVersion() {
        return importTextVersion;
    }

    public void setImportTextVersion(boolean importTextVersion) {
        this.importTextVersion = importTextVersion;
    }

    public boolean isImportRtfVersion() {
        return importRtfVersion;
    }

    public void setImportRtfVersion(boolean importRtfVersion) {
        this.importRtfVersion = importRtfVersion;
    }

    public boolean isImportHtmlVersion() {
        return importHtmlVersion;
    }

    public void setImportHtmlVersion(boolean importHtmlVersion) {
        this.importHtmlVersion = importHtmlVersion;
    }

    public boolean isCreateFolder() {
        return createFolder;
    }

    public void setCreateFolder(boolean createFolder) {
        this.createFolder = createFolder;
    }

    public boolean isCreateFoldersForEmbeddedEmails() {
        return createFoldersForEmbeddedEmails;
    }

    public void setCreateFoldersForEmbeddedEmails(boolean createFoldersForEmbeddedEmails) {
        this.createFoldersForEmbeddedEmails = createFoldersForEmbeddedEmails;
    }

    public boolean isCreateDocuments() {
        return createDocuments;
    }

    public void setCreateDocuments(boolean createDocuments) {
        this.createDocuments = createDocuments;
    }

    public boolean isImportAttachments() {
        return importAttachments;
    }

    public void setImportAttachments(boolean importAttachments) {
        this.importAttachments = importAttachments;
    }

    public boolean isCreateDocumentForEmail() {
        return createDocumentForEmail;
    }

    public void setCreateDocumentForEmail(boolean createDocumentForEmail) {
        this.createDocumentForEmail = createDocumentForEmail;
    }

    public boolean isCreateDocumentForEmbeddedEmail() {
        return createDocumentForEmbeddedEmail;
    }

    public void setCreateDocumentForEmbeddedEmail(boolean createDocumentForEmbeddedEmail) {
        this.createDocumentForEmbeddedEmail = createDocumentForEmbeddedEmail;
    }

    public boolean isImportIncludeHeader() {
        return importIncludeHeader;
    }

    public void setImportIncludeHeader(boolean importIncludeHeader) {
        this.importIncludeHeader = importIncludeHeader;
    }

    public boolean isImportImageVersion() {
        return importImageVersion;
    }

    public void setImportImageVersion(boolean importImageVersion) {
        this.importImageVersion = importImageVersion;
    }

    /**
     * Compares exactly these twelve flags and no state inherited from ImportOptions or its
     * parents, returning false for null or at the first flag that differs. For example, DEFAULT
     * against a new instance after setImportTextVersion(true) passes the first two checks and
     * returns false at the importTextVersion comparison.
     */
    public boolean equalsWithEmailImportOptions(EmailImportOptions emailImportOptions) {
        if (emailImportOptions == null) {
            return false;
        }

        if (importOriginalEmail != emailImportOptions.importOriginalEmail) {
            return false;
        }

        if (importAttachments != emailImportOptions.importAttachments) {
            return false;
        }

        if (importTextVersion != emailImportOptions.importTextVersion) {
            return false;
        }

        if (importRtfVersion != emailImportOptions.importRtfVersion) {
            return false;
        }

        if (importHtmlVersion != emailImportOptions.importHtmlVersion) {
            return false;
        }

        if (importIncludeHeader != emailImportOptions.importIncludeHeader) {
            return false;
        }

        if (importImageVersion != emailImportOptions.importImageVersion) {
            return false;
        }

        if (createDocuments != emailImportOptions.createDocuments) {
            return false;
        }

        if (createFolder != emailImportOptions.createFolder) {
            return false;
        }

        if (createFoldersForEmbeddedEmails != emailImportOptions.createFoldersForEmbeddedEmails) {
            return false;
        }

        if (createDocumentForEmail != emailImportOptions.createDocumentForEmail) {
            return false;
        }

        if (createDocumentForEmbeddedEmail != emailImportOptions.createDocumentForEmbeddedEmail) {
            return false;
        }

        // Reached only when all twelve flags match, so two separately built instances with
        // identical settings count as equal here.
        return true;
    }

    /**
     * Narrows the return type; the cast succeeds only if super.backup() returns an
     * EmailImportOptions, otherwise it throws ClassCastException.
     */
    @Override
    public EmailImportOptions backup() {
        return (EmailImportOptions) super.backup();
    }

}
