package scanclient.gui;

/**
 * The batch upload dialog. Of its members only the file filter (SuffixExcludingFilenameFilter) stands in this part,
 * and nothing opens the dialog, so it holds nothing more.
 */
class BatchUploadDialog {
}
