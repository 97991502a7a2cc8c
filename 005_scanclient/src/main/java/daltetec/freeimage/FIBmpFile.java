/*
 * Wraps one image file for page-by-page access to its bitmaps through the native FreeImage library
 * via JNA. The constructor detects the format once; open, openNext and getPageCount then load
 * pages on demand. TIFF is the only multi-page format: its pages are locked one at a time from a
 * multi-page handle, and every other format is loaded as a single bitmap. fiBmp holds the current
 * page and fiMultiBmp the multi-page handle, and close or free releases both.
 */
package daltetec.freeimage;

import com.sun.jna.Pointer;

import java.io.File;

import org.apache.log4j.Logger;

import daltetec.graphics.Freeable;
import daltetec.graphics.IFreeable;

public class FIBmpFile implements IFreeable {
    static Logger logger = Logger.getLogger(FIBmpFile.class);

    private final File file;
    private final String filename;
    private final int fifFormat;
    /**
     * Not final because setOpenFlags may replace it after construction.
     */
    private int fifFlags;
    private boolean readMetadataOnly = false;

    Pointer fiMultiBmp;
    Pointer fiBmp;
    /**
     * -1 means not yet known; open sets it to 1 for single-image files, or to the native count
     * once the multi-page bitmap is opened.
     */
    int pageCount = -1;
    int curPgNum;

    public FIBmpFile(File file) {
        this(file, 0);
    }

    public FIBmpFile(File file, int fifFlags) {
        if (!file.exists() || !file.isFile())
            throw new RuntimeException(String.format("file %s not found", file));

        this.file = file;
        this.fifFlags = fifFlags;
        this.filename = file.getAbsolutePath();

        fifFormat = FreeImageHelper.GetFileType(file);
    }

    public int getFifFormat() {
        return fifFormat;
    }

    public boolean isTif() {
        return fifFormat == FreeImageLibrary.FIF_TIFF;
    }

    public boolean isJpeg() {
        return fifFormat == FreeImageLibrary.FIF_JPEG;
    }

    public boolean isGif() {
        return fifFormat == FreeImageLibrary.FIF_GIF;
    }

    public void setReadMetadataOnly() {
        assertNotIsOpen();
        readMetadataOnly = true;
    }

    public int getOpenFlags() {
        return fifFlags;
    }

    public void setOpenFlags(int fifOpenFlags) {
        fifFlags = fifOpenFlags;
    }

    /**
     * For example, flags 0 on a GIF after setReadMetadataOnly give FIF_LOAD_NOPIXELS |
     * GIF_PLAYBACK.
     */
    public int getEffectiveOpenFlags() {
        return getOpenFlags() | (readMetadataOnly ? FreeImageLibrary.FIF_LOAD_NOPIXELS : 0) | (isGif() ? FreeImageLibrary.GIF_PLAYBACK : 0);
    }

    public Pointer open(int pgNum) {
        return open(pgNum, false);
    }

    /**
     * A pgNum of -1 loads no page; it only makes sure pageCount is known and returns null. A
     * non-negative pgNum equal to the current page returns the cached bitmap.
     */
    public Pointer open(int pgNum, boolean lockOnlyVisible) {
        if (pgNum >= 0 && this.curPgNum == pgNum && fiBmp != null)
            return fiBmp;

        if (pgNum >= 0)
            this.curPgNum = pgNum;

        // unlock previous page, if any
        if (isMultiImage(fifFormat) && fiBmp != null && fiMultiBmp != null) {
            FreeImageHelper.fiLib.FreeImage_UnlockPage(fiMultiBmp, fiBmp, lockOnlyVisible);
        } else if (isMultiImage(fifFormat) && fiBmp != null && pgNum > 0) {
            // Page 0 of a TIFF may have come from FreeImage_Load rather than a lock, so it is
            // freed here before a later page is locked from the multi-page bitmap.
            FreeImageHelper.free(fiBmp);
            fiBmp = null;
        }

        if (!isMultiImage(fifFormat)) {
            pageCount = 1;
            if (pgNum == -1)
                return null;
            if (pgNum > 0)
                throw new RuntimeException("this is a single-image file, pgNum cannot be greater than 0");
            if (fiBmp == null)
                fiBmp = FreeImageHelper.fiLib.FreeImage_Load(fifFormat, filename, getEffectiveOpenFlags());
            if (fiBmp == null)
                throw new UnsupportedImageException("error loading bitmap: " + FreeImageHelper.getLastError(FreeImageLibrary.FIF_TIFF));

            return fiBmp;
        }

        // multi-image file
        if ((pgNum > 0 || pgNum == -1) && fiMultiBmp == null) {
            // read all meta-data at multibitmap open time.
            fiMultiBmp = FreeImageHelper.fiLib.FreeImage_OpenMultiBitmap(fifFormat, filename, false, true, true,
                    getEffectiveOpenFlags());
            pageCount = FreeImageHelper.fiLib.FreeImage_GetPageCount(fiMultiBmp);
        }

        // Reading only the first page skips opening the multi-page handle, so a later openNext to
        // page 1 goes through the free branch above.
        if (pgNum == 0 && fiMultiBmp == null) {
            // read the first page
            fiBmp = FreeImageHelper.fiLib.FreeImage_Load(fifFormat, filename, getEffectiveOpenFlags());
            if (fiBmp == null)
                throw new RuntimeException("error loading bitmap: " + FreeImageHelper.getLastError(FreeImageLibrary.FIF_TIFF));
            return fiBmp;
        }

        if (pgNum < 0)
            return null;

        // For a 3-page TIFF, only pages 0 to 2 pass this check.
        if (pgNum >= pageCount)
            throw new RuntimeException("pgNum larger than number of images in multi-image file: " + pgNum);

        // lock page
        fiBmp = FreeImageHelper.fiLib.FreeImage_LockPage(fiMultiBmp, pgNum);
        if (fiBmp == null)
            throw new RuntimeException("error loading bitmap: " + FreeImageHelper.getLastError(FreeImageLibrary.FIF_TIFF));

        return fiBmp;

    }

    public int getPageCount() {
        if (pageCount == -1) {
            // If open(-1) has to open the multi-page handle just to count pages, it is closed
            // again so the call leaves no handle behind.
            final boolean lockWasOff = fiMultiBmp == null;
            open(-1);
            // close the multibitmap if it was not open before
            if (lockWasOff && fiMultiBmp != null) {
                FreeImageHelper.fiLib.FreeImage_CloseMultiBitmap(fiMultiBmp, 0);
                fiMultiBmp = null;
            }
        }
        return pageCount;
    }

    public Pointer openNext() {
        return openNext(false);
    }

    public Pointer openNext(boolean lockOnlyVisible) {
        if (!isOpen())
            return open(0);
        // Moves to curPgNum + 1; on a 3-page TIFF at page 2, open(3) throws, so check hasNext
        // first.
        return open(curPgNum + 1, lockOnlyVisible);
    }

    public boolean hasNext() {
        if (isOpen())
            return curPgNum < getPageCount() - 1;
        // Before any page is open this reports true without reading the file.
        return true;
    }

    public File getFile() {
        return file;
    }

    public void close() {
        close(false);
    }

    public void close(boolean lockOnlyVisible) {
        // In the single-image case, or for a TIFF page 0 loaded directly, the bitmap was loaded
        // rather than locked, so it is freed instead of unlocked.
        final Pointer copy = fiBmp;
        try {
            if (fiMultiBmp != null) {
                if (fiBmp != null)
                    FreeImageHelper.fiLib.FreeImage_UnlockPage(fiMultiBmp, fiBmp, lockOnlyVisible);
                FreeImageHelper.fiLib.FreeImage_CloseMultiBitmap(fiMultiBmp, 0);
            } else {
                FreeImageHelper.free(copy);
            }
        } finally {
            // Both handles are cleared even if a native call throws, so a later open starts again;
            // pageCount is kept.
            fiMultiBmp = null;
            fiBmp = null;
        }
    }

    /**
     * @return true, if file type corresponds to a multi-bitmap, false otherwise
     */
    private boolean isMultiImage(int fileType) {
        return fileType == FreeImageLibrary.FIF_TIFF;
    }

    private boolean isOpen() {
        return fiBmp != null;
    }

    private void assertIsOpen() {
        if (!isOpen())
            throw new RuntimeException("file is not open, call open() first");
    }

    private void assertNotIsOpen() {
        if (isOpen())
            throw new RuntimeException("file is already open");
    }

    @Override
    public void free() {
        close();
    }

    /**
     * The wrapper gets this object, not the bitmap alone, so freeing it closes the whole file.
     */
    public Freeable<Pointer> asFreeable(int pgNum) {
        return new Freeable<Pointer>(open(pgNum), this);
    }

}
