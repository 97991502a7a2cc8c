package daltetec.graphics;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import com.sun.jna.Pointer;

import daltetec.freeimage.FreeImageHelper;
import daltetec.geom.PerspectiveTransform;
import scanclient.util.ImageUtils;
import scanclient.util.Pair;

/**
 * OpenCV helpers: matrices to and from NImage, FreeImage bitmaps and TIFF bytes, rectangles
 * between OpenCV, Java2D and relative coordinates, and transforms.
 */
public class CVUtils {

    /** The matrix, released when the result is freed. */
    public static Freeable<Mat> toFreeable(final Mat mat) {
        return new Freeable<Mat>(mat, mat::release);
    }

    /** The image as an 8-bit matrix (gray, or BGR for 24 bits; 1-bit images become 0/255). */
    public static MatWrapper nImageToMat(NImage img) {
        NImage src = img.bpp == 1 ? img.convertToGray(false) : img;
        boolean binary = img.bpp == 1;
        int channels = src.bpp / 8;
        Mat m = new Mat(src.height, src.width, channels == 1 ? CvType.CV_8UC1 : CvType.CV_8UC3);
        byte[] data = src.getData(true);
        byte[] row = new byte[src.width * channels];
        for (int y = 0; y < src.height; y++) {
            System.arraycopy(data, y * src.stride, row, 0, row.length);
            m.put(y, 0, row);
        }
        if (src != img) {
            src.free();
        }
        return MatWrapper.of(m, img.dpi, img.dpi, binary);
    }

    /** The matrix (8-bit gray or BGR) as an image, black and white when the wrapper says so. */
    public static NImage matToNImage(MatWrapper w) {
        Mat m = w.mat();
        int channels = m.channels();
        int stride = m.cols() * channels;
        byte[] data = new byte[stride * m.rows()];
        m.get(0, 0, data);
        if (w.binary && channels == 1) {
            int bitStride = (m.cols() + 7) / 8;
            byte[] bits = new byte[bitStride * m.rows()];
            for (int y = 0; y < m.rows(); y++) {
                for (int x = 0; x < m.cols(); x++) {
                    if ((data[y * stride + x] & 0xff) >= 128) {
                        bits[y * bitStride + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            return NImage.createFromByteBuffer(bits, m.cols(), m.rows(), bitStride, 1, w.dpix);
        }
        return NImage.createFromByteBuffer(data, m.cols(), m.rows(), stride, channels * 8, w.dpix);
    }

    /** A FreeImage bitmap as a matrix. */
    public static MatWrapper freeImageToMat(Pointer dib) {
        NImage img = FreeImageHelper.toNImage(dib);
        try {
            return nImageToMat(img);
        } finally {
            img.free();
        }
    }

    /**
     * The image file read with FreeImage as at most 8-bit gray (black and white with threshold).
     */
    public static MatWrapper readFileUsingFreeImageAsMaxGray(java.io.File file, boolean threshold) {
        Pointer dib = FreeImageHelper.fiLib.FreeImage_Load(FreeImageHelper.GetFileType(file), file.getAbsolutePath(), 0);
        if (dib == null) {
            throw new IllegalArgumentException("Cannot read " + file + ": " + FreeImageHelper.getLastError(0));
        }
        Pointer gray = FreeImageHelper.convertToProcessableType(dib, true, threshold, true);
        try {
            return freeImageToMat(gray);
        } finally {
            FreeImageHelper.free(gray);
        }
    }

    public static Freeable<Pointer> matToFreeImage(MatWrapper w) {
        NImage img = matToNImage(w);
        try {
            return FreeImageHelper.toFreeable(FreeImageHelper.fromNImage(img));
        } finally {
            img.free();
        }
    }

    public static Freeable<Pointer> matToFreeImage(Mat m) {
        return matToFreeImage(MatWrapper.of(m, 0, 0, false));
    }

    /** A TIFF (or other image file) in a buffer as a matrix, with its resolution. */
    public static MatWrapper tiffBufferToMat(ByteBuffer buf) {
        byte[] bytes = new byte[buf.remaining()];
        buf.duplicate().get(bytes);
        Mat m = Imgcodecs.imdecode(new MatOfByte(bytes), Imgcodecs.IMREAD_UNCHANGED);
        double[] dpi = null;
        boolean binary = false;
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (readers.hasNext()) {
                ImageReader r = readers.next();
                r.setInput(iis);
                dpi = ImageUtils.getDpiFromImageMetadata(ImageUtils.getImageMetadataSafe(null, r, 0));
                int[] bits = ImageUtils.getBitsPerSampleFromImageMetadata(r.getImageMetadata(0));
                binary = bits.length == 1 && bits[0] == 1;
                r.dispose();
            }
        } catch (Exception e) {
            // no resolution then
        }
        return MatWrapper.of(m, dpi == null ? 0 : dpi[0], dpi == null ? 0 : dpi[1], binary);
    }

    /** The matrix as TIFF bytes (with its resolution). */
    public static Freeable<ByteBuffer> matToTiffBuffer(MatWrapper w) {
        NImage img = matToNImage(w);
        try {
            java.awt.image.BufferedImage bi = img.toBufferedImage();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageUtils.saveTiff(bos, bi, null, 1f, ImageUtils.setDpiToImageMetadata(bi, null, w.dpix, w.dpiy));
            return new Freeable<ByteBuffer>(ByteBuffer.wrap(bos.toByteArray()));
        } finally {
            img.free();
        }
    }

    /** The matrix scaled by the factors (with its resolution scaled too). */
    public static MatWrapper resizeScale(MatWrapper w, double fx, double fy) {
        Mat dst = new Mat();
        Imgproc.resize(w.mat(), dst, new Size(), fx, fy, Imgproc.INTER_AREA);
        return MatWrapper.of(dst, w.dpix * fx, w.dpiy * fy, w.binary);
    }

    /** Makes the gray matrix black and white in place, thresholded against its neighborhood. */
    public static MatWrapper adaptiveThresholdGrayMat(MatWrapper w) {
        Imgproc.adaptiveThreshold(w.mat(), w.mat(), 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 31, 15);
        w.binary = true;
        return w;
    }

    /** Makes the 8-bit gray image black and white (0/255) in place, as adaptiveThresholdGrayMat. */
    public static void adaptiveThresholdNImage(NImage img) {
        Mat m = new Mat(img.height, img.width, CvType.CV_8UC1);
        byte[] data = img.getData(img.topDown);
        byte[] row = new byte[img.width];
        for (int y = 0; y < img.height; y++) {
            System.arraycopy(data, y * img.stride, row, 0, row.length);
            m.put(y, 0, row);
        }
        Imgproc.adaptiveThreshold(m, m, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 31, 15);
        ByteBuffer buf = img.getByteBuffer();
        for (int y = 0; y < img.height; y++) {
            m.get(y, 0, row);
            buf.position(y * img.stride);
            buf.put(row);
        }
        m.release();
    }

    /** How the rotated image is fitted. */
    public enum FineRotationMethod {
        /** The rotated image keeps the size of the source, corners cut off. */
        CROP_TO_FIT_SRC_IMG_SIZE
    }

    /** The image rotated counter-clockwise by the degrees about its center, uncovered areas in the color. */
    public static MatWrapper rotate(MatWrapper w, double degrees, FineRotationMethod method, Color background) {
        Mat src = w.mat();
        Mat rot = Imgproc.getRotationMatrix2D(new Point(src.cols() / 2.0, src.rows() / 2.0), degrees, 1.0);
        Mat dst = new Mat();
        Imgproc.warpAffine(src, dst, rot, src.size(), w.binary ? Imgproc.INTER_NEAREST : Imgproc.INTER_LINEAR,
                Core.BORDER_CONSTANT, toScalar(background, src.channels()));
        rot.release();
        return MatWrapper.of(dst, w);
    }

    /** The color as a scalar for a matrix of 1 (gray) or 3 (BGR) channels. */
    private static Scalar toScalar(Color c, int channels) {
        if (channels == 1) {
            return new Scalar((c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000);
        }
        return new Scalar(c.getBlue(), c.getGreen(), c.getRed());
    }

    /** The black pixels (below half) of the matrix as a 0/255 mask, black = 255. */
    private static Mat blackMask(Mat m) {
        Mat gray = m;
        if (m.channels() == 3) {
            gray = new Mat();
            Imgproc.cvtColor(m, gray, Imgproc.COLOR_BGR2GRAY);
        }
        Mat mask = new Mat();
        Imgproc.threshold(gray, mask, 127, 255, Imgproc.THRESH_BINARY_INV);
        if (gray != m) {
            gray.release();
        }
        return mask;
    }

    /** Decides for a black blob (its bounding box, top left corner and pixel count) whether it counts. */
    @FunctionalInterface
    public interface BlobFilter {
        boolean accept(Rect roi, Point topLeft, int count);
    }

    /**
     * The number of black blobs (8-connected) that the filter accepts (all for none); their boxes are
     * added to blobs when given.
     */
    public static int countBlacksNoSpeckle(Mat m, BlobFilter filter, List<Rect> blobs) {
        Mat mask = blackMask(m);
        Mat labels = new Mat();
        Mat stats = new Mat();
        Mat centroids = new Mat();
        int n = Imgproc.connectedComponentsWithStats(mask, labels, stats, centroids, 8, CvType.CV_32S);
        int count = 0;
        for (int i = 1; i < n; i++) {
            Rect r = new Rect((int) stats.get(i, Imgproc.CC_STAT_LEFT)[0], (int) stats.get(i, Imgproc.CC_STAT_TOP)[0],
                    (int) stats.get(i, Imgproc.CC_STAT_WIDTH)[0], (int) stats.get(i, Imgproc.CC_STAT_HEIGHT)[0]);
            int area = (int) stats.get(i, Imgproc.CC_STAT_AREA)[0];
            if (filter == null || filter.accept(r, r.tl(), area)) {
                count++;
                if (blobs != null) {
                    blobs.add(r);
                }
            }
        }
        mask.release();
        labels.release();
        stats.release();
        centroids.release();
        return count;
    }

    /** Paints in place the black blobs that the filter accepts with the value. */
    private static void paintBlobs(Mat m, BlobFilter filter, Scalar value) {
        Mat mask = blackMask(m);
        Mat labels = new Mat();
        Mat stats = new Mat();
        Mat centroids = new Mat();
        int n = Imgproc.connectedComponentsWithStats(mask, labels, stats, centroids, 8, CvType.CV_32S);
        Mat paint = Mat.zeros(m.size(), CvType.CV_8UC1);
        Mat one = new Mat();
        for (int i = 1; i < n; i++) {
            Rect r = new Rect((int) stats.get(i, Imgproc.CC_STAT_LEFT)[0], (int) stats.get(i, Imgproc.CC_STAT_TOP)[0],
                    (int) stats.get(i, Imgproc.CC_STAT_WIDTH)[0], (int) stats.get(i, Imgproc.CC_STAT_HEIGHT)[0]);
            if (filter.accept(r, r.tl(), (int) stats.get(i, Imgproc.CC_STAT_AREA)[0])) {
                Core.compare(labels.submat(r), new Scalar(i), one, Core.CMP_EQ);
                Core.bitwise_or(paint.submat(r), one, paint.submat(r));
            }
        }
        m.setTo(value, paint);
        for (Mat x : new Mat[] { mask, labels, stats, centroids, paint, one }) {
            x.release();
        }
    }

    /** Removes in place black specks of up to about 0.25 mm x 0.25 mm at the resolution. */
    public static void despeckle(Mat m, float dpi) {
        double side = Math.ceil((dpi > 0 ? dpi : 300) * 0.25 / 25.4);
        paintBlobs(m, (roi, topLeft, count) -> count <= side * side, toScalar(Color.WHITE, m.channels()));
    }

    /**
     * A copy of the black and white image without the straight horizontal and vertical lines that are
     * longer than the share (0..1) of its width or height.
     */
    public static MatWrapper doLineRemoval(MatWrapper w, float removeEdgesPct) {
        Mat mask = blackMask(w.mat());
        Mat lines = new Mat();
        Mat part = new Mat();
        int hLen = Math.max(2, Math.round(w.mat().cols() * removeEdgesPct));
        int vLen = Math.max(2, Math.round(w.mat().rows() * removeEdgesPct));
        Imgproc.morphologyEx(mask, lines, Imgproc.MORPH_OPEN, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(hLen, 1)));
        Imgproc.morphologyEx(mask, part, Imgproc.MORPH_OPEN, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(1, vLen)));
        Core.bitwise_or(lines, part, lines);
        Mat dst = w.mat().clone();
        dst.setTo(toScalar(Color.WHITE, dst.channels()), lines);
        mask.release();
        lines.release();
        part.release();
        return MatWrapper.of(dst, w);
    }

    /**
     * A copy of the image where, in each zone (relative rectangle), the black pixels of the zone's mask
     * (scaled to the zone) are made white.
     */
    public static MatWrapper maskOut(MatWrapper w, List<Pair<Rectangle2D, MatWrapper>> masks) {
        Mat dst = w.mat().clone();
        Scalar white = toScalar(Color.WHITE, dst.channels());
        for (Pair<Rectangle2D, MatWrapper> p : masks) {
            Rect r = toRect(ImageUtils.toAbsolute(p.getA(), dst.cols(), dst.rows()).intersection(new Rectangle(dst.cols(), dst.rows())));
            if (r.width <= 0 || r.height <= 0) {
                continue;
            }
            Mat scaled = new Mat();
            Imgproc.resize(p.getB().mat(), scaled, r.size(), 0, 0, Imgproc.INTER_NEAREST);
            Mat black = blackMask(scaled);
            dst.submat(r).setTo(white, black);
            scaled.release();
            black.release();
        }
        return MatWrapper.of(dst, w);
    }

    /**
     * Paints the black areas that touch the edges of the image with the color, in place; with crop, the
     * result is the image cut to the area inside them instead. Empty when nothing but border is left.
     */
    public static Optional<Mat> removeBlackBorder(Mat m, Color fill, boolean crop) {
        int w = m.cols();
        int h = m.rows();
        Mat mask = blackMask(m);
        Mat labels = new Mat();
        Mat stats = new Mat();
        Mat centroids = new Mat();
        int n = Imgproc.connectedComponentsWithStats(mask, labels, stats, centroids, 8, CvType.CV_32S);
        Mat border = Mat.zeros(m.size(), CvType.CV_8UC1);
        Mat one = new Mat();
        for (int i = 1; i < n; i++) {
            int x = (int) stats.get(i, Imgproc.CC_STAT_LEFT)[0];
            int y = (int) stats.get(i, Imgproc.CC_STAT_TOP)[0];
            int bw = (int) stats.get(i, Imgproc.CC_STAT_WIDTH)[0];
            int bh = (int) stats.get(i, Imgproc.CC_STAT_HEIGHT)[0];
            if (x == 0 || y == 0 || x + bw == w || y + bh == h) {
                Core.compare(labels, new Scalar(i), one, Core.CMP_EQ);
                Core.bitwise_or(border, one, border);
            }
        }
        Mat inside = new Mat();
        Core.bitwise_not(border, inside);
        Rect content = Imgproc.boundingRect(inside);
        Optional<Mat> result;
        if (content.width == 0 || content.height == 0) {
            result = Optional.empty();
        } else if (crop) {
            result = Optional.of(m.submat(content).clone());
        } else {
            m.setTo(toScalar(fill, m.channels()), border);
            result = Optional.of(m);
        }
        for (Mat x : new Mat[] { mask, labels, stats, centroids, border, one, inside }) {
            x.release();
        }
        return result;
    }

    /**
     * Fills in place, white, the round black holes near the edges at the resolution. Options (by the
     * names of the punch hole operation's settings, null for the default): minHoleDiameterMM (4),
     * maxHoleDiameterMM (8), marginWidthMM (20), checkLeftEdge, checkRightEdge, checkTopEdge,
     * checkBottomEdge (true), circularBoundingRectOnly (true) with circularBoundingRectMaxDiff (0.2).
     */
    public static void fillPunchHoles(Mat m, float dpi, Map<String, Object> options) {
        double pxPerMm = (dpi > 0 ? dpi : 300) / 25.4;
        double min = option(options, "minHoleDiameterMM", 4.0) * pxPerMm;
        double max = option(options, "maxHoleDiameterMM", 8.0) * pxPerMm;
        double margin = option(options, "marginWidthMM", 20.0) * pxPerMm;
        boolean left = option(options, "checkLeftEdge", true);
        boolean right = option(options, "checkRightEdge", true);
        boolean top = option(options, "checkTopEdge", true);
        boolean bottom = option(options, "checkBottomEdge", true);
        boolean roundBox = option(options, "circularBoundingRectOnly", true);
        double maxDiff = option(options, "circularBoundingRectMaxDiff", 0.2);
        int w = m.cols();
        int h = m.rows();
        paintBlobs(m, (r, topLeft, count) -> {
            if (r.width < min || r.height < min || r.width > max || r.height > max) {
                return false;
            }
            if (roundBox && Math.abs(r.width - r.height) > maxDiff * Math.max(r.width, r.height)) {
                return false;
            }
            return left && r.x + r.width <= margin || right && r.x >= w - margin
                    || top && r.y + r.height <= margin || bottom && r.y >= h - margin;
        }, toScalar(Color.WHITE, m.channels()));
    }

    @SuppressWarnings("unchecked")
    private static <T> T option(Map<String, Object> options, String name, T def) {
        Object v = options == null ? null : options.get(name);
        if (v == null) {
            return def;
        }
        if (def instanceof Double) {
            return (T) Double.valueOf(v.toString());
        }
        return (T) v;
    }

    /** The 3x3 matrix of the perspective transform. */
    public static Mat getPerspectiveTransform(PerspectiveTransform pt) {
        Mat m = new Mat(3, 3, CvType.CV_64F);
        m.put(0, 0, pt.getMatrix());
        return m;
    }

    /** The 2x3 matrix of the affine transform. */
    public static Mat getAffineTransform(AffineTransform at) {
        Mat m = new Mat(2, 3, CvType.CV_64F);
        m.put(0, 0, at.getScaleX(), at.getShearX(), at.getTranslateX(), at.getShearY(), at.getScaleY(), at.getTranslateY());
        return m;
    }

    /** A relative rectangle in pixels of the matrix. */
    public static Rect toAbsolute(Mat m, Rectangle2D rel) {
        return toRect(ImageUtils.toAbsolute(rel, m.cols(), m.rows()));
    }

    /** A rectangle of a w x h area as fractions of it. */
    public static Rectangle2D toRelative(int w, int h, Rectangle r) {
        return ImageUtils.toRelative(r, w, h);
    }

    public static Rect toRect(Rectangle r) {
        return new Rect(r.x, r.y, r.width, r.height);
    }

    public static Rectangle toJavaRect(Rect r) {
        return new Rectangle(r.x, r.y, r.width, r.height);
    }

    /** The smallest rectangle holding all of them (empty for none). */
    public static Rect union(List<Rect> rects) {
        Rectangle u = null;
        for (Rect r : rects) {
            u = u == null ? toJavaRect(r) : u.union(toJavaRect(r));
        }
        return u == null ? new Rect() : toRect(u);
    }

}
