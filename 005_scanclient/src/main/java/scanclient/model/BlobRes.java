/*
 * Identifies one page of a scanned resource by resource id and page number, together with the
 * batch folder it sits under and optional load, file type and uuid details. The constructors and
 * getKey build the key "i<resId>_p<page>", and fromKey parses that format back, so both sides must
 * keep the same format. Equality uses only the id and the page. The batch folder is transient, so
 * Java serialization does not keep it.
 */
package scanclient.model;

import java.io.File;

import scanclient.util.FileType;

public class BlobRes extends AbstractUniqueEntity {
    public String        resId;
    public int           resPgNum        = 0;
    protected String     key;
    public String        loadFileName;
    public boolean       loadEDoc;
    public String        originalFileName;
    public FileType      fileType;
    protected transient File batchDir;

    protected String uuid;

    public BlobRes() {
        this(null, null);
    }

    public BlobRes(File batchDir, String resId) {
        this(batchDir, resId, 0);
    }

    public BlobRes(File batchDir, String resId, int resPgNum) {
        this.setBatchDir(batchDir);
        this.resId = resId;
        this.resPgNum = resPgNum;
        // The key is fixed from the constructor arguments, and later setResId or setResPgNum calls
        // do not rebuild it; for example, resId "12" with page 3 gives "i12_p3".
        this.key = String.format("i%s_p%d", resId, resPgNum);
    }

    public BlobRes(BlobRes other) {
        // Copies only the folder, the id and the page; the load name, file type, uuid and other
        // fields start at their defaults.
        this(other.batchDir, other.resId, other.resPgNum);
    }

    public String getKey() {
        // The key is rebuilt from the current id and page only when it is null.
        if (key == null) {
            this.key = String.format("i%s_p%d", resId, resPgNum);
        }
        return key;
    }

    public String getLoadFileName() {
        return loadFileName;
    }

    public void setLoadFileName(String loadFileName) {
        this.loadFileName = loadFileName;
    }

    public boolean getLoadEDoc() {
        return loadEDoc;
    }

    public void setLoadEDoc(boolean loadEDoc) {
        this.loadEDoc = loadEDoc;
    }

    static public BlobRes fromKey(File batchDir, String key) {
        try {
            // Splits at the first underscore, so "i12_p3" gives "i12" and "p3", and the leading
            // letters are then stripped to get resId "12" and page 3. A key with no underscore
            // throws StringIndexOutOfBoundsException unwrapped, while a non-numeric page such as
            // "i12_px" is rethrown as RuntimeException.
            int i = key.indexOf('_');
            String resId = key.substring(0, i);
            String resPgNo = key.substring(i + 1);
            if (resId.charAt(0) != 'i' || resPgNo.charAt(0) != 'p') {
                throw new RuntimeException(key + " is invalid (no 'i' and/or 'p'), " + "cannot create WBlobRes from it");
           }
            return new BlobRes(batchDir, resId.substring(1), Integer.parseInt(resPgNo.substring(1)));
        } catch (NumberFormatException e) {
            throw new RuntimeException(key + " is invalid, " + "resId and/or resPgNum not numbers; " + "cannot create WBlobRes from it");
        }
    }

    public final void setBatchDir(File batchDir) {
        this.batchDir = batchDir;
    }

    public File getBatchDir() {
        return batchDir;
    }

    public File getResDir() {
        // When the batch folder is null, the result is just resId as a relative path.
        return new File(getBatchDir(), resId);
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getResPgNum() {
        return resPgNum;
    }

    public void setResPgNum(int resPgNum) {
        this.resPgNum = resPgNum;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    @Override
    public String toString() {
        return "BlobRes{" + "resId=" + resId + ", resPgNum=" + resPgNum + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final BlobRes other = (BlobRes) obj;
        // A null resId is never equal to another object here; the same instance was already
        // accepted by the identity check above.
        if (this.resPgNum != other.resPgNum)
            return false;
        if ((this.resId == null) || !this.resId.equals(other.resId))
            return false;
        return true;
    }

    @Override
    public BlobRes clone() {
        return (BlobRes) super.clone();
    }

}
