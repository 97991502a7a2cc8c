/*
 * Extends GenericReader so that each page read can be colour-converted and scaled down according
 * to ImageImportOptions, with the DPI in its metadata updated to match, and optionally written out
 * as a TIFF. The scale chosen in the last getImage call also multiplies the values from getDpiX
 * and getDpiY, and getSaveFile reports the file written by that call. The conversion check in
 * getImage calls super.applyImageImportOptions(), which returns true, so the options are applied
 * here, while this class itself reports false.
 */
package scanclient.util;

import com.miriria.tc.model.object.ImageImportOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ImageImportReader extends GenericReader {
    private static Logger logger = Logger.getLogger(GenericReader.class);

    protected ImageImportOptions    iOpt    = null;
    protected File saveFile = null;
    /**
     * The factor applied by the last getImage call; it is 1.0 when the image was not shrunk.
     */
    private float scale = 1.0f;
    
    public ImageImportReader(String fullPath, ImageImportOptions iOpt, boolean useDefaultDpi) {
        super(fullPath, useDefaultDpi);
        this.iOpt = iOpt;
    }

    @Override
    public boolean applyImageImportOptions() {
        return false;
    }

    @Override
    public BufferedImage getImage(int idx, File saveAsFile, boolean resetLogic) throws IOException {
        // Reset first so that a call returning null does not report a file written by an earlier
        // call.
        saveFile = null;
        
        BufferedImage origImg = super.getImage(idx, null, false);
        if (origImg == null)
            return null;

        int width = origImg.getWidth();
        int height = origImg.getHeight();
        // Uses the parent getters to get the raw DPI; this class's own overrides would multiply by
        // the scale left over from the previous call.
        final double dpiX = super.getDpiX();
        final double dpiY = super.getDpiY();
        if (logger.isDebugEnabled())
            logger.debug(String.format("Read image %d: W = %d, H = %d, DPIX = %f, DPIY = %f.", idx, width, height, dpiX, dpiY));

        final boolean hadMetadata = (metadata != null);
        if (metadata == null) {
            logger.trace("Image has no metadata");
            // Images without metadata get default TIFF metadata, which the DPI update below then
            // fills in.
            metadata  = ImageUtils.createDefaultTifImageMetadata(origImg);
        }

        // If image is b&w or if image needs to be re-sized, we need to do some work

        // This is the default no-change case
        scale = 1.0f;
        boolean boolConvertToFinalImageProperties =
                super.applyImageImportOptions() && (iOpt != null) && (iOpt != ImageImportOptions.DEFAULT);
        BufferedImage finalImg = origImg;
        if (boolConvertToFinalImageProperties) {
            finalImg = ImageUtils.convertColorModeIfRequired(origImg, iOpt.getImagesMode(), iOpt.isBinaryDithering());
            if (finalImg != origImg)
                if (logger.isDebugEnabled())
                    logger.debug(String.format("Converted color mode from %s to %s", ImageUtils.getImageColorMode(origImg), ImageUtils.getImageColorMode(finalImg)));

            // Calculate the scaling ratio and scale the image down, if needed
            scale = ImageUtils.getImageSizeConversionRatio(width, height, dpiX, dpiY, iOpt);
            // Only shrinking is done. For example, a 2000x3000 image with a scale of 0.5 is
            // resized so its longer side is 1500 pixels.
            if (scale < 1.0f) {
                int size = (int)(scale * Math.max(height, width));
                finalImg = ImageUtils.scaleWithAffineTransform(finalImg, size, true, false);
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("Scaled image to %fX", scale));
                }
            }
        }

        bImg = finalImg;


        // Update metadata resolution if required
        if (boolConvertToFinalImageProperties || (!hadMetadata)) {
            // Scaling the DPI with the pixels keeps the physical size: 300 DPI at a scale of 0.5
            // becomes 150.
            metadata = ImageUtils.setDpiToImageMetadata(finalImg, metadata, scale * dpiX, scale * dpiY);
        }

        // See if the conv. file needs to be saved
        if (saveAsFile != null) {
            // This holds only the extension, so "scan.png" is saved as "scan.png.tiff", while
            // ".tif" and ".tiff" names are kept as they are.
            String fileName = FileUtils.extractFileExtension(saveAsFile.getName());
            if (!fileName.equals("tiff") && !fileName.equals("tif")) {
                fileName = saveAsFile.getAbsolutePath() + ".tiff";
                saveAsFile = new File(fileName);
            }
            if (logger.isTraceEnabled())
                logger.trace("Saving image as " + saveAsFile.getName());
            ImageUtils.saveTiff(saveAsFile, finalImg, null, 1.0f, metadata);
        }

        saveFile = saveAsFile;
        return bImg;
    }
    
    @Override
    public File getSaveFile() {
        return saveFile;
    }
    
    @Override
    public double getDpiY() {
        // Reports the DPI of the scaled image returned by the last getImage call, not the DPI of
        // the original file.
        return scale * super.getDpiY();
    }
    
    @Override
    public double getDpiX() {
        return scale * super.getDpiX();
    }

}
