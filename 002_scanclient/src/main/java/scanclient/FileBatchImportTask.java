/*
 * Batch import whose files are a fixed array given at construction; getFiles returns that array
 * after the base class's prepareFiles.
 */
package scanclient;

import java.io.File;

import scanclient.gui.model.BatchImportTask;
import scanclient.model.Batch;

import daltetec.licensing.License;

class FileBatchImportTask extends BatchImportTask {

    final File[] importFiles;
    
    final ScanClientView view;

    FileBatchImportTask(ScanClientView view, Batch batch, License license, File[] importFiles) {
        super(batch, license);

        this.view = view;
        this.importFiles = importFiles;
    }

    @Override
    protected File[] getFiles() {

        // prepareFiles runs on every call, so each call prepares the array again.
        return prepareFiles(importFiles);
    }

}
