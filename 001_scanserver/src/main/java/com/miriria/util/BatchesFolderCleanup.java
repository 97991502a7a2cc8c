package com.miriria.util;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import scanclient.util.FileUtils;

/**
 * Cleans the images folder: deletes the folders of batches ({@code <images>/<batch id>}) that no batch
 * of the tables owns any more.
 */
public class BatchesFolderCleanup {

    private static final Logger LOG = Logger.getLogger(BatchesFolderCleanup.class);

    /** Deletes each batch folder under the images folder that was last changed before the date and whose batch is gone. */
    public static void cleanupBatchesFolder(File imagesDir, Date changedBefore, Session session) {
        File[] dirs = imagesDir.listFiles(f -> f.isDirectory() && f.getName().matches("\\d+") && f.lastModified() < changedBefore.getTime());
        if (dirs == null)
            return;
        for (File dir : dirs) {
            Number batches = (Number) session.createSQLQuery("select count(*) from batches where id = :id")
                .setLong("id", Long.parseLong(dir.getName())).uniqueResult();
            if (batches.intValue() == 0) {
                LOG.info("Folder of a deleted batch deleted: " + dir);
                FileUtils.deleteDir(dir);
            }
        }
    }
}
