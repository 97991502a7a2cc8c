/*
 * Straightens a scanned page image by measuring its skew angle and rotating it back, but only when
 * the angle is neither negligible nor too large. The angle is measured on the original image when
 * one is given, while the rotation is applied to the working image. The time taken is logged at
 * debug level.
 */
package scanclient.model;

import com.miriria.tc.model.object.ImageOperationType;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

import scanclient.util.Holder;
import scanclient.util.ImageUtils;
import scanclient.util.ImageUtils_SkewDetector;

public class DeskewOperation extends ImageOperation {
    private static Logger logger = Logger.getLogger(DeskewOperation.class);

    /**
     * The float literal is widened to double, so the lower bound is the float value nearest 0.1
     * rather than exactly 0.1.
     */
    private static final double MINIMUM_DESKEW_ANGLE = 0.1f;
    private static final double MAXIMUM_DESKEW_ANGLE = 10.0;

    @Override
    public ImageOperationType getType() {
        return ImageOperationType.Deskew;
    }

    public BufferedImage applyOperation(BufferedImage image, BufferedImage original, String fileName, Holder<int[]> transform) {
        // A null image is returned at once, before any skew detection runs.
        if (image == null) {
            return image;
        }

        long opStart = System.currentTimeMillis();
        BufferedImage deskewedImage;

        double skewAngle = ImageUtils_SkewDetector.findSkewInImage(original != null ? original : image);
        // only deskew if it is in the accepted range prescribed by [MINIMUM DESKEW ANGLE, MAXIMUM DESKEW ANGLE]
        if (Math.abs(skewAngle) < MINIMUM_DESKEW_ANGLE || Math.abs(skewAngle) > MAXIMUM_DESKEW_ANGLE) {
            deskewedImage = image;
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Skew angle is %f and does not fall in [%f, %f]. Deskew will not be performed for %s", skewAngle,
                        MINIMUM_DESKEW_ANGLE, MAXIMUM_DESKEW_ANGLE, fileName));
            }
        }
        else {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("File %s, found skew angle %f", fileName, skewAngle));
            }
            // The transform holder is passed on only on this path; the fallback rotation does not
            // receive it.
            if (ImageManipulation.isImageRotationAvailable()) {
                deskewedImage = ImageManipulation.rotateImage(image, skewAngle, transform);
            }
            else {
                deskewedImage = ImageUtils.rotateImage(image, skewAngle);
            }
        }

        long opEnd = System.currentTimeMillis();

        if (logger.isDebugEnabled()) {
            logger.debug(String.format("deskew operation for %s took %d ms", fileName, opEnd - opStart));
        }
        return deskewedImage;
    }

}
