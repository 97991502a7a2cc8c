package daltetec.graphics;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import com.sun.jna.Pointer;

import daltetec.freeimage.FreeImageHelper;
import daltetec.geom.PerspectiveTransform;
import scanclient.util.ImageUtils;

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

    /** A black and white matrix of the gray one, thresholded against its neighborhood. */
    public static MatWrapper adaptiveThresholdGrayMat(MatWrapper w) {
        Mat dst = new Mat();
        Imgproc.adaptiveThreshold(w.mat(), dst, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 31, 15);
        return MatWrapper.of(dst, w.dpix, w.dpiy, true);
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
