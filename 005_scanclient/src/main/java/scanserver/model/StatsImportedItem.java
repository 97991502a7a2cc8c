/*
 * Records one imported file for statistics: its name, absolute path, size in bytes and the moment
 * it was imported, all captured once from a File when the object is built.
 */
package scanserver.model;

import java.io.File;
import java.util.Date;

import scanclient.model.AbstractUuidEntity;

public class StatsImportedItem extends AbstractUuidEntity {

    private String fileName;

    private String filePath;

    private long fileSize;

    private Date importedDate;

    @SuppressWarnings("unused")
    private StatsImportedItem() {
    }

    /**
     * The values are read at construction time, and File.length() gives 0 for a missing file, so
     * such an item records size 0.
     */
    public StatsImportedItem(File f) {
    	this.fileName = f.getName();
        this.filePath = f.getAbsolutePath();
        this.fileSize = f.length();
        this.importedDate = new Date();
    }

    /**
     * Narrows the inherited clone to this type, so callers get a StatsImportedItem without
     * casting.
     */
    @Override
    public StatsImportedItem clone() {
        return (StatsImportedItem)super.clone();
    }

	private String getFileName() {
		return fileName;
	}

	private void setFileName(String fileName) {
		this.fileName = fileName;
	}

	private String getFilePath() {
		return filePath;
	}

	private void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	private long getFileSize() {
		return fileSize;
	}

	private void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	private Date getImportedDate() {
		return importedDate;
	}

	private void setImportedDate(Date importedDate) {
		this.importedDate = importedDate;
	}

}
