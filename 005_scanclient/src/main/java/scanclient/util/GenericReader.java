/*
 * Opens a file whose extension matches a suffix registered with ImageIO, reads its first image and
 * metadata eagerly in open(), and serves that image and any further TIFF pages through getImage.
 * Each page read refreshes bImg, metadata and dpiX/dpiY together, so the DPI getters describe the
 * page most recently read. The expected call order is construct, open(), getImage one or more
 * times, then close(). If the extension is not an image suffix or opening fails, isImage stays
 * false and isFile() reports true, so callers handle the file as a non-image document.
 */
package scanclient.util;

import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;

import daltetec.graphics.JpegMetadata;
import daltetec.util.SafeMethods;

public class GenericReader extends Reader {

    private static Logger logger = Logger
            .getLogger(GenericReader.class.getSimpleName());

    /**
     * Holds the page most recently read; ImageImportReader replaces it with its converted image.
     */
    protected BufferedImage bImg = null;
    ImageInputStream        stream      = null;
    ImageReader             imgReader   = null;
    String                  fullPath    = null;

    boolean                 isImage     = false;
    boolean                 isTiff      = false;
    boolean                 singleImage = false;
    boolean                 containsPageNumberTiffTag = false;

    double                  dpiX        = DEFAULT_DPIX;
    double                  dpiY        = DEFAULT_DPIY;

    protected IIOMetadata   metadata    = null;

    private final String    ext;
    private List<String>    imgExts;
    /**
     * Stays 1 for non-TIFF files; for TIFF, open() sets it to the page count.
     */
    int                     numImages   = 1;
    boolean                 useDefaultDpi = true;

    public GenericReader(String fullPath, boolean useDefaultDpi) {
        super();

        this.fullPath = fullPath;
        this.useDefaultDpi = useDefaultDpi;
        // Lowercased once here so open() can compare it with the ImageIO suffixes and test it for
        // "tif".
        ext = FileUtils.extractFileExtension(fullPath).toLowerCase();
        // Snapshot of the suffixes ImageIO has readers for at construction time.
        imgExts = new ArrayList<String>(Arrays.asList(ImageIO
                .getReaderFileSuffixes()));
    }

    @Override
    public double getDpiX() {
        return dpiX;
    }

    @Override
    public double getDpiY() {
        return dpiY;
    }


    @Override
    public IIOMetadata getTifMetadata() {
        return metadata;
    }
    
    @Override
    public File getSaveFile() {
        return null;
    }

    @Override
    public boolean applyImageImportOptions() {
        return true;
    }

    /**
     * Resets the DPI to the defaults, or to 0 when useDefaultDpi is false, then overrides it from
     * metadata. For example, with useDefaultDpi false and no metadata, both values end as 0.
     */
    private void extractDPI() {
        dpiX = (useDefaultDpi?DEFAULT_DPIX : 0);
        dpiY = (useDefaultDpi?DEFAULT_DPIY : 0);

        if (metadata == null) {
            return;
        }

        double[] dpis = ImageUtils.getDpiFromImageMetadata(metadata);
        if (dpis!= null) {
            dpiX = dpis[0];
            dpiY = dpis[1];
        }
    
        // A non-positive value means the first lookup gave no usable resolution, so a second
        // parser is tried.
        if ((dpiX <= 0) || (dpiY <= 0) ) {
            // metadata exist - try and get reso from as jpeg (used different library)
            if (metadata.getClass().getSimpleName().toLowerCase().contains("jpeg")) {
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(new File(
                            fullPath)));
                    RenditionInfo renditionInfo = new JpegMetadata(in).getRenditionInfo();
                    dpiX = renditionInfo.getDpiX();
                    dpiY = renditionInfo.getDpiY();
                } catch (IOException e) {
                    // keep the DPI found so far
                } finally {
                    SafeMethods.close(in);
                }
            }
            
        }
            
        return;
    }

    @Override
    public BufferedImage getImage(int index, File saveFile, boolean resetLogic) throws IOException {
        // For a non-TIFF file numImages is 1, so any index of 1 or more returns null here.
        if (index >= numImages)
            return null;

        // the first image is already read by open()
        if (index > 0) {
            if (isTiff) {
                long start = System.currentTimeMillis();
                bImg = imgReader.read(index);
                // Cleared first so that if the lookup throws, the previous page's metadata is not
                // left in place for the new page.
                metadata = null;
                metadata = ImageUtils.getImageMetadataSafe(new File(fullPath), imgReader, index);
                extractDPI();
                if (logger.isDebugEnabled())
                    logger.debug(String.format("Read image %d in %d ms ", index + 1, (System.currentTimeMillis() - start)));
            } else {
                // Only TIFF files can have extra pages, so other formats return null past index 0.
                return null;
            }
        }

        return bImg;
    }

    @Override
    public boolean isFile() {
        return !isImage;
    }
    
    @Override
    public boolean isSingleImage() {
        return singleImage && !containsPageNumberTiffTag;
    }
    
    @Override
    public boolean isCombo() {
        return false;
    }

    @Override
    public void open() throws IOException {
        // Files with other extensions are never opened as images and keep isImage false.
        if (imgExts.contains(ext)) {

            /*
             * Used the "try" block so the image will be read as a "file" and
             * still be part of the scan batch.
             */

            try {

                // If no reader exists for the suffix, next() throws and the catch below turns the
                // file into a non-image.
                imgReader = ImageIO.getImageReadersBySuffix(ext).next();
                stream = ImageIO.createImageInputStream(new File(fullPath));
                // seekForwardOnly is false, so later read(index) calls in getImage can jump to any
                // page.
                imgReader.setInput(stream, false, true);

                // Matches both "tif" and "tiff".
                isTiff = (ext.toLowerCase().indexOf("tif") >= 0);
                numImages = 1;
                if (isTiff)
                    numImages = imgReader.getNumImages(true);

                singleImage = (numImages == 1);
                // the first image is always read here
                boolean readImage = true;
                if (!readImage && (!isTiff || (numImages <= 1))) {
                    close();
                } else {
                    long start = System.currentTimeMillis();
                    bImg = imgReader.read(0);
                    metadata = ImageUtils.getImageMetadataSafe(new File(fullPath), imgReader, 0);
                    extractDPI();
                    if (logger.isDebugEnabled())
                        logger.debug(String.format("Read image 1 in %d ms ", (System.currentTimeMillis() - start)));
                }
                // Reached only when every step above succeeded; any exception skips it and leaves
                // isImage false.
                isImage = true;
            } catch (Exception ex) {
                logger.error("Failed to read image file " + fullPath
                        + ", will treat as eDoc", ex);
            }
        }
    }

    @Override
    public void close() {
        // The reader and the stream are released in separate try blocks so that a failure on one
        // still lets the other close.
        try {
            if (imgReader != null) {
                imgReader.reset();
                imgReader.dispose();
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
        try {
            if (stream != null)
                stream.close();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

        // Nulling both makes a repeated close() do nothing.
        imgReader = null;
        stream = null;
    }

}
