/*
 * Plans and carries out an image conversion that limits resolution and edge size and reduces the
 * colour mode. apply works only on metadata: it clones the parent page, shrinks the rendition
 * width and height by the ratio from ImageUtils, and updates the colour mode. It returns null when
 * neither size nor colour would change. The two materialize methods write the actual file through
 * ConvertImageOperationImpl: the rendition path converts colour only or else copies the file, and
 * the blob path applies all three settings.
 */
package scanserver.itw.model;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import scanclient.util.FileUtils;
import scanclient.util.ImageUtils;

import daltetec.util.Errors;
import daltetec.util.Throwing;

import scanserver.graphics.ConvertImageOperationImpl;
import scanserver.graphics.op.ConvertImageOperation;

public class BPageOpImageConvertOp extends BPageOp {

    /**
     * Limits passed to ImageUtils and to the conversion config; with the no-argument constructor
     * both stay 0 and colorReduceMode stays null.
     */
    protected double maxDpi = 0;

    protected int maxEdgeSize = 0;

    protected ColorReduceMode colorReduceMode;

    public BPageOpImageConvertOp() {
    }

    public BPageOpImageConvertOp(ImageImportOptions importOptions) {
        this.maxDpi = importOptions.getMaxDpi();
        this.maxEdgeSize = importOptions.getMaxEdgeSize();
        // The reduce mode is derived from the import colour mode and the dithering flag together.
        colorReduceMode = ColorReduceMode.fromImageColorMode(importOptions.getImagesMode(), importOptions.isBinaryDithering());
    }

    @Override
    public BPage apply(BPage parent) {
        BPage page = parent.clone();
        RenditionInfo rendInfo = page.getRenditionInfo();
        float conversionRatio = ImageUtils.getImageSizeConversionRatio(rendInfo.getWidth(), rendInfo.getHeight(), rendInfo.getDpiX(), rendInfo.getDpiY(), maxDpi, maxEdgeSize);
        // Only a ratio below 1 changes the stored size: with a ratio of 0.5, a 2000 x 3000 page
        // becomes 1000 x 1500, and the int casts truncate fractional pixels.
        boolean isResizeRequired = (conversionRatio < 1f);

        if (isResizeRequired) {
            double newWidth = rendInfo.getWidth() * conversionRatio;
            double newHeight = rendInfo.getHeight() * conversionRatio;
            rendInfo.setWidth((int) newWidth);
            rendInfo.setHeight((int) newHeight);
        }
        ImageColorMode origColorMode = parent.getRenditionInfo().getImageColorMode();
        ImageColorMode currentColorMode = origColorMode;
        // A null colorReduceMode keeps the original colour mode, so no colour change is planned.
        if (colorReduceMode != null) {
            currentColorMode = colorReduceMode.afterApplyingOn(origColorMode);
        }

        boolean isColorConvertRequired = !(currentColorMode == origColorMode);
        if (isColorConvertRequired) {
            rendInfo.setImageColorMode(currentColorMode);
            // Bits per sample, samples per pixel and compression are reset to match the new mode.
            rendInfo.setBPSandSPPFromImageColorMode(currentColorMode);
            rendInfo.setDefaultCompression();
        }
        // Any ratio other than 1 counts as a conversion, including a ratio above 1 that left the
        // stored size untouched.
        boolean isImageConversionRequired = (isColorConvertRequired || conversionRatio != 1f);

        if (!isImageConversionRequired) {
            // Returns null instead of an unchanged clone.
            page = null;
        }

        return page;
    }
    @Override
    protected void materializeRenditionImpl(WPageBlob blob, File inputFile, File outputFile) {
        RenditionInfo rInfo = blob.getParentAssocBPage().getRenditionInfo();

        // convert only if a conversion is required, otherwise copy
        if (ConvertImageOperationImpl.requiresConversion(rInfo,
                this.colorReduceMode, 0, 0)) {

            final int pageNum = 0;
            final int method = 2;
            List<RenditionInfo> source = Arrays.asList(rInfo);

            // binary modes are converted to gray here, without resizing
            ColorReduceMode crMode = this.colorReduceMode;
            if (this.colorReduceMode.isBinary()) {
                crMode = ColorReduceMode.GRAY;
            }

            // These locals shadow the fields, so this path never resizes even when maxDpi or
            // maxEdgeSize is set on the operation.
            double maxDpi = 0.0;
            int maxEdgeSize = 0;

            ConvertImageOperationImpl.execute(inputFile, new ConvertImageOperation.Config(outputFile, pageNum, method, source, crMode, maxDpi, maxEdgeSize));


        } else {
            // Wrapping the copy as a Throwing.Runnable lets copyFile's checked exceptions pass
            // through Errors.rethrow instead of being declared here.
            Errors.rethrow().wrap((Throwing.Runnable) ()->{
                FileUtils.copyFile(inputFile , outputFile);
            }).run();
        }
    }

    @Override
    protected void materializeBlobImpl(WPageBlob targetBlob, boolean isRenditionOnly) {
        WRendBlob inputBlob = targetBlob.getParent();

        BPage bpage = targetBlob.getParentAssocBPage();
        final RenditionInfo rInfo = bpage.getRenditionInfo();

        File inputFile = inputBlob.getBlobFile();
        File outputFile = targetBlob.getBlobFile();

        final int method = 18;
        // Unlike the rendition path, which always uses page 0, this path uses the index of the
        // associated page and all of the stored limits.
        final int pageNumber = targetBlob.getParentAssocBPage().getIndex();
        final List<RenditionInfo> source = Arrays.asList(rInfo);
        final ConvertImageOperation.Config config = new ConvertImageOperation.Config(outputFile, pageNumber, method, source, colorReduceMode, maxDpi, maxEdgeSize);

        ConvertImageOperationImpl.execute(inputFile, config);
    }


    public double getMaxDpi() {
        return maxDpi;
    }

    public void setMaxDpi(double maxDpi) {
        this.maxDpi = maxDpi;
    }

    public int getMaxEdgeSize() {
        return maxEdgeSize;
    }

    public void setMaxEdgeSize(int maxEdgeSize) {
        this.maxEdgeSize = maxEdgeSize;
    }

    public ColorReduceMode getColorReduceMode() {
        return colorReduceMode;
    }

    public BPageOpImageConvertOp setColorReduceMode(ColorReduceMode colorReduceMode) {
        this.colorReduceMode = colorReduceMode;
        return this;
    }
}
