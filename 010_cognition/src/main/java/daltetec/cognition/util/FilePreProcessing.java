package daltetec.cognition.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.w3c.dom.Node;

import daltetec.graphics.MatWrapper;

/**
 * Image loading and preprocessing steps shared by classification, registration and OMR.
 */
public class FilePreProcessing {

    /**
     * Single preprocessing operations, applied in the order a profile lists them.
     */
    public enum ImgOp {
        /** global black and white conversion with Otsu's threshold */
        OTSU_THRESHOLD,
        /** removes isolated dark specks smaller than about 1/50 inch */
        DESPECKLE
    }

    /**
     * An ordered list of operations.
     */
    public static class PreprocessProfile {

        public static final PreprocessProfile KEYWORD_ZONE_CLEANUP_PROFILE = of(ImgOp.OTSU_THRESHOLD, ImgOp.DESPECKLE);

        private final List<ImgOp> ops;

        private PreprocessProfile(List<ImgOp> ops) {
            this.ops = ops;
        }

        public static PreprocessProfile of(ImgOp... ops) {
            return new PreprocessProfile(Arrays.asList(ops));
        }

        public List<ImgOp> getOps() {
            return ops;
        }
    }

    /**
     * Applies the profile's operations to the wrapped 8 bit gray matrix, replacing its pixels.
     *
     * @param mw image to process; a null profile leaves the pixels as they are
     * @param resizeToStandardWidth when true the image is first scaled to
     *        {@link GlobalConfigurations#PREPROCESS_RESIZE_WIDTH}, and its dpi with it
     * @return the same wrapper
     */
    public static MatWrapper preprocessMatInPlace(MatWrapper mw, PreprocessProfile profile, boolean resizeToStandardWidth) {
        Mat mat = mw.mat();
        if (resizeToStandardWidth && mat.width() != GlobalConfigurations.PREPROCESS_RESIZE_WIDTH) {
            double scale = (double) GlobalConfigurations.PREPROCESS_RESIZE_WIDTH / mat.width();
            Imgproc.resize(mat, mat, new Size(GlobalConfigurations.PREPROCESS_RESIZE_WIDTH, Math.max(1, Math.round(mat.height() * scale))), 0, 0, Imgproc.INTER_AREA);
            mw.dpix *= scale;
            mw.dpiy *= scale;
        }
        if (profile == null) {
            return mw;
        }
        for (ImgOp op : profile.getOps()) {
            switch (op) {
                case OTSU_THRESHOLD:
                    Imgproc.threshold(mat, mat, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
                    mw.binary = true;
                    break;
                case DESPECKLE:
                    double dpi = mw.dpix > 0 ? mw.dpix : GlobalConfigurations.DEFAULT_DPI;
                    int k = Math.max(3, (int) Math.round(dpi / 50) | 1);
                    // a median filter on ink keeps strokes and drops specks narrower than the kernel
                    Imgproc.medianBlur(mat, mat, Math.min(k, 7));
                    break;
            }
        }
        return mw;
    }

    /**
     * Reads an image file as an 8 bit gray matrix with the resolution stored in the file, or
     * {@link GlobalConfigurations#DEFAULT_DPI} when the file has none.
     */
    public static MatWrapper loadGray(File file) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                throw new IOException("Unsupported image file " + file);
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            BufferedImage img = reader.read(0);
            double[] dpi = readDpi(reader.getImageMetadata(0));
            reader.dispose();

            BufferedImage gray = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            gray.getGraphics().drawImage(img, 0, 0, null);
            byte[] data = ((java.awt.image.DataBufferByte) gray.getRaster().getDataBuffer()).getData();
            Mat mat = new Mat(gray.getHeight(), gray.getWidth(), CvType.CV_8UC1);
            mat.put(0, 0, data);
            MatWrapper mw = MatWrapper.of(mat, dpi[0], dpi[1], img.getColorModel().getPixelSize() == 1);
            mw.sourceFile = file;
            mw.sourceFilename = file.getName();
            return mw;
        }
    }

    private static double[] readDpi(IIOMetadata meta) {
        double[] dpi = {GlobalConfigurations.DEFAULT_DPI, GlobalConfigurations.DEFAULT_DPI};
        if (meta == null || !meta.isStandardMetadataFormatSupported()) {
            return dpi;
        }
        Node root = meta.getAsTree("javax_imageio_1.0");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"Dimension".equals(n.getNodeName())) continue;
            for (Node d = n.getFirstChild(); d != null; d = d.getNextSibling()) {
                int axis = "HorizontalPixelSize".equals(d.getNodeName()) ? 0 : "VerticalPixelSize".equals(d.getNodeName()) ? 1 : -1;
                if (axis >= 0) {
                    // the size of a pixel in millimetres
                    double mm = Double.parseDouble(d.getAttributes().getNamedItem("value").getNodeValue());
                    if (mm > 0) dpi[axis] = 25.4 / mm;
                }
            }
        }
        return dpi;
    }
}
