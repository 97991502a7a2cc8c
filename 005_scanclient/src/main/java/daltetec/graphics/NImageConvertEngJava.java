/*
 * Turns an NImage into an IIOImage that carries TIFF metadata with the image's resolution, for the
 * IIOImage flavour of INImageConvertEng. convert first applies the requested colour reduction,
 * then may shrink the picture to fit maxSize and scale the DPI by the same factor, so the printed
 * size stays the same, and finally attaches default TIFF metadata holding that DPI. wrapAsIs skips
 * the colour and size steps and keeps the image's own DPI.
 */
package daltetec.graphics;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.imageio.IIOImage;

import org.apache.log4j.Logger;

import scanclient.util.ImageUtils;
import scanclient.util.Pair;

public class NImageConvertEngJava implements INImageConvertEng<IIOImage> {

    private static Logger logger = Logger.getLogger(NImageConvertEngJava.class);

    @Override
    public Wrapped<IIOImage> convert(NImage nImage, int maxSize, ColorReduceMode crMode) {
        BufferedImage img = ImageUtils.convertColorModeIfRequired(nImage.toBufferedImage(), crMode);

        double dpi = nImage.dpi;
        // A maxSize of zero or less turns scaling off, and the image keeps nImage.dpi.
        if (maxSize > 0) {

            final Pair<Double, Double> adjustTo = ImageUtils.adjustToMaxSize(
                    new Pair<>((double)nImage.width, (double)nImage.height), (long)maxSize);

            // The image is scaled only when both target dimensions are smaller than the original.
            // Otherwise it stays at full size with its DPI unchanged.
            if (adjustTo.getA() < nImage.width && adjustTo.getB() < nImage.height) {
                long tt = System.currentTimeMillis();
                // The factor comes from the width alone and is applied to both axes, which keeps
                // the aspect ratio. For example, a width of 4000 adjusted to 2000 gives 0.5, so
                // 300 dpi becomes 150 dpi.
                double scale = adjustTo.getA()/nImage.width;
                dpi *= scale;
                // The colour mode is captured before filtering so it can be re-applied to the
                // scaled result below.
                ImageColorMode colorMode = ImageUtils.getImageColorMode(img);
                logger.debug(String.format("Scaling %s image to w=%f, h=%f, scale=%f", colorMode, adjustTo.getA(), adjustTo.getB(), scale));
                final AffineTransform affineTransform = AffineTransform.getScaleInstance(scale, scale);
                final AffineTransformOp affineTransformOp = new AffineTransformOp(affineTransform, AffineTransformOp.TYPE_BILINEAR);

                // A null destination makes filter allocate a new image.
                BufferedImage scaledImage = affineTransformOp.filter(img, (BufferedImage)null);

                logger.debug(String.format("Got scaled image w=%d, h=%d, colorMode=%s in %d ms",
                        scaledImage.getWidth(),
                        scaledImage.getHeight(),
                        ImageUtils.getImageColorMode(scaledImage),
                        System.currentTimeMillis()-tt));

                // color mode of scaled image cannot be restored from image type. So we pass color mode from original image
                img = ImageUtils.convertColorModeIfRequired(scaledImage, colorMode, true);
            }
        }

        TIFFImageMetadata tiffImageMetadata = ImageUtils.createDefaultTifImageMetadata(img);
        // The same DPI is written for both axes.
        tiffImageMetadata = ImageUtils.setDpiToImageMetadata(img, tiffImageMetadata, dpi, dpi);
        return Wrapped.from(new IIOImage(img, null, tiffImageMetadata), false);
    }

    @Override
    public Wrapped<IIOImage> wrapAsIs(NImage nImage) {
        BufferedImage img = nImage.toBufferedImage();
        TIFFImageMetadata tiffImageMetadata = ImageUtils.createDefaultTifImageMetadata(img);
        tiffImageMetadata = ImageUtils.setDpiToImageMetadata(img, tiffImageMetadata, nImage.dpi, nImage.dpi);
        return Wrapped.from(new IIOImage(img, null, tiffImageMetadata), false);
    }

}
