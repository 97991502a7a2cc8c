/*
 * Carries a file drop to NewFilesDroppedListener callbacks: the dropped files, the target Document
 * and an index, all in final fields, with the array stored as given.
 */
package scanclient.gui.viewer;

import java.io.File;

import scanclient.model.Document;

public class NewFilesDroppedEvent {
    private final File[] files;
    private final Document document;
    private final int index;

    public NewFilesDroppedEvent(File[] files, Document document, int index) {
        this.files = files;
        this.document = document;
        this.index = index;
    }

    public File[] getFiles() {
        return files;
    }

    public Document getDocument() {
        return document;
    }

    public int getIndex() {
        return index;
    }
}
