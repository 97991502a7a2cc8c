/*
 * Rotates images and removes scanner black borders through OpenCV. Each operation turns the
 * BufferedImage into a Mat with toMat, works on the matrix, turns the result back with toImage and
 * releases the native matrices it made. init must load the native library before either operation
 * runs; isAvailable reports whether loading worked, and getInstance hands out one shared handler.
 * Black and white input is converted back to binary through ImageUtils, so callers get the same
 * kind of image back.
 */
package scanclient.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import org.apache.log4j.Logger;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import scanclient.model.IBlackBorderRemovalHandler;
import scanclient.model.IImageRotationHandler;

/**
 * Image rotation and black border removal done with OpenCV, once its native library is loaded
 * by init().
 */
public class ImageUtils_OpenCV implements IImageRotationHandler, IBlackBorderRemovalHandler {
    private static final Logger logger = Logger.getLogger(ImageUtils_OpenCV.class);

    /**
     * Set only by a successful init; after a failed load it stays false, so a later init call
     * tries again.
     */
    private static boolean available;
    private static ImageUtils_OpenCV instance;

    /** Loads the OpenCV native library; afterwards isAvailable tells whether it worked. */
    public static synchronized void init() {
        if (available) {
            return;
        }
        try {
            // Throwable is caught because a failed native load raises errors such as
            // UnsatisfiedLinkError, which are logged here rather than passed to the caller.
            nu.pattern.OpenCV.loadLocally();
            available = true;
        } catch (Throwable t) {
            logger.warn("OpenCV is not available", t);
        }
    }

    public static boolean isAvailable() {
        return available;
    }

    public static synchronized ImageUtils_OpenCV getInstance() {
        if (instance == null) {
            instance = new ImageUtils_OpenCV();
        }
        return instance;
    }

    private static boolean isGray(BufferedImage img) {
        return img.getColorModel().getNumColorComponents() == 1;
    }

    /** The image as an 8-bit gray or BGR matrix. */
    static Mat toMat(BufferedImage img) {
        boolean gray = isGray(img);
        int type = gray ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR;
        BufferedImage src = img;
        // Other layouts, such as TYPE_INT_RGB, are redrawn into a copy with one byte per sample,
        // so the raster's byte array matches the layout that put expects.
        if (img.getType() != type) {
            src = new BufferedImage(img.getWidth(), img.getHeight(), type);
            src.getGraphics().drawImage(img, 0, 0, null);
        }
        Mat m = new Mat(src.getHeight(), src.getWidth(), gray ? CvType.CV_8UC1 : CvType.CV_8UC3);
        m.put(0, 0, ((DataBufferByte) src.getRaster().getDataBuffer()).getData());
        return m;
    }

    /**
     * The byte array holds rows*cols*channels bytes only for 8-bit matrices with one or three
     * channels, which are the kinds toMat and the operations here produce.
     */
    static BufferedImage toImage(Mat m) {
        BufferedImage img = new BufferedImage(m.cols(), m.rows(), m.channels() == 1 ? BufferedImage.TYPE_BYTE_GRAY
                : BufferedImage.TYPE_3BYTE_BGR);
        m.get(0, 0, ((DataBufferByte) img.getRaster().getDataBuffer()).getData());
        return img;
    }

    /**
     * The image turned by the angle (degrees, clockwise) on a white ground large enough for all of
     * it; the new size goes to the holder. A black and white image stays black and white.
     */
    @Override
    public BufferedImage rotateImage(BufferedImage image, double degrees, Holder<int[]> rotatedDimensions) {
        Mat src = toMat(image);
        Point center = new Point(src.cols() / 2.0, src.rows() / 2.0);
        // OpenCV treats a positive angle as counter-clockwise, so the angle is negated to turn
        // clockwise.
        Mat rot = Imgproc.getRotationMatrix2D(center, -degrees, 1.0);
        double rad = Math.toRadians(degrees);
        double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
        // Bounding box of the turned image: a 100x50 image at 90 degrees gives w = 100*0 + 50*1 =
        // 50 and h = 100*1 + 50*0 = 100.
        int w = (int) Math.round(src.cols() * cos + src.rows() * sin);
        int h = (int) Math.round(src.cols() * sin + src.rows() * cos);
        // Shifts the translation by half the change in size so the content stays centred. In the
        // 90-degree example x moves by (50-100)/2 = -25; without the shift, corners would be cut
        // off.
        rot.put(0, 2, rot.get(0, 2)[0] + (w - src.cols()) / 2.0);
        rot.put(1, 2, rot.get(1, 2)[0] + (h - src.rows()) / 2.0);
        Mat dst = new Mat();
        Imgproc.warpAffine(src, dst, rot, new Size(w, h), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT,
                new Scalar(255, 255, 255));
        if (rotatedDimensions != null) {
            rotatedDimensions.set(new int[] { w, h });
        }
        BufferedImage result = toImage(dst);
        src.release();
        rot.release();
        dst.release();
        // Linear interpolation leaves grey edge pixels, so binary input is thresholded again.
        return ImageUtils.isImageBinary(image) ? ImageUtils.convertToBinary(result) : result;
    }

    /**
     * Turns the dark areas that touch the edges of the image white (the border a scanner leaves
     * around a page). The holder gets {1} when something was removed, else {0}.
     */
    @Override
    public BufferedImage removeBlackBorder(BufferedImage image, Color blackBackground, boolean isColourMap,
            Holder<int[]> successfullyRemoved) {
        Mat src = toMat(image);
        Mat gray = new Mat();
        if (src.channels() == 1) {
            src.copyTo(gray);
        } else {
            Imgproc.cvtColor(src, gray, Imgproc.COLOR_BGR2GRAY);
        }
        Mat dark = new Mat();
        // Pixels darker than 64 become 255 in dark; all others become 0.
        Imgproc.threshold(gray, dark, 64, 255, Imgproc.THRESH_BINARY_INV);
        // floodFill needs a mask two pixels larger than the image, so mask coordinates are offset
        // by one.
        Mat mask = Mat.zeros(gray.rows() + 2, gray.cols() + 2, CvType.CV_8UC1);
        int w = gray.cols(), h = gray.rows();
        for (int x = 0; x < w; x++) {
            for (int y : new int[] { 0, h - 1 }) {
                // Each dark edge pixel not yet marked starts a 4-connected fill. Zero differences
                // admit only pixels equal to 255, and FLOODFILL_MASK_ONLY with 255<<8 writes 255
                // into the mask, not into dark.
                if (dark.get(y, x)[0] > 0 && mask.get(y + 1, x + 1)[0] == 0) {
                    Imgproc.floodFill(dark, mask, new Point(x, y), new Scalar(128), new Rect(), new Scalar(0), new Scalar(0),
                            4 | Imgproc.FLOODFILL_MASK_ONLY | (255 << 8));
                }
            }
        }
        for (int y = 0; y < h; y++) {
            // Corners already filled in the row pass are skipped by the mask check.
            for (int x : new int[] { 0, w - 1 }) {
                if (dark.get(y, x)[0] > 0 && mask.get(y + 1, x + 1)[0] == 0) {
                    Imgproc.floodFill(dark, mask, new Point(x, y), new Scalar(128), new Rect(), new Scalar(0), new Scalar(0),
                            4 | Imgproc.FLOODFILL_MASK_ONLY | (255 << 8));
                }
            }
        }
        // Drops the mask's one-pixel frame so it lines up with src for setTo.
        Mat border = mask.submat(1, h + 1, 1, w + 1);
        boolean removed = Core.countNonZero(border) > 0;
        if (removed) {
            src.setTo(new Scalar(255, 255, 255), border);
        }
        border.release();
        mask.release();
        dark.release();
        gray.release();
        if (successfullyRemoved != null) {
            successfullyRemoved.set(new int[] { removed ? 1 : 0 });
        }
        if (!removed) {
            src.release();
            // When nothing was found, the same image object is returned unchanged.
            return image;
        }
        BufferedImage result = toImage(src);
        src.release();
        return ImageUtils.isImageBinary(image) ? ImageUtils.convertToBinary(result) : result;
    }
}
