package scanclient;

import java.io.File;

import scanclient.gui.model.BatchImportTask;
import scanclient.model.Batch;

import daltetec.licensing.License;

class ScanClientView$131 extends BatchImportTask {

    final File[] importFiles;
    
    final ScanClientView view;

    ScanClientView$131(ScanClientView view, Batch batch, License license, File[] importFiles) {
        super(batch, license);

        this.view = view;
        this.importFiles = importFiles;
    }

    @Override
    protected File[] getFiles() {

        return prepareFiles(importFiles);
    }

}
