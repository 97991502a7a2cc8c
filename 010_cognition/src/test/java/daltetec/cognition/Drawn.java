/*
 * Helpers that let tests draw page images instead of loading them. page paints black shapes on a
 * white 8 bit gray image and copies its bytes into a Mat, and tiff writes such a Mat as a TIFF
 * file with a set dpi, which loadGray can read back. The static block initialises OpenCV before
 * any Mat is created.
 */
package daltetec.cognition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;

import scanclient.util.ImageUtils_OpenCV;

/**
 * Page images drawn by the tests: black on white, 8 bit gray.
 */
public final class Drawn {

    static {
        ImageUtils_OpenCV.init();
    }

    public static Mat page(int width, int height, Consumer<Graphics2D> painter) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        painter.accept(g);
        g.dispose();
        Mat mat = new Mat(height, width, CvType.CV_8UC1);
        // With TYPE_BYTE_GRAY, the raster holds one byte per pixel in row order, matching the
        // CV_8UC1 layout.
        mat.put(0, 0, ((DataBufferByte) img.getRaster().getDataBuffer()).getData());
        return mat;
    }

    public static File tiff(File file, Mat mat, int dpi) throws IOException {
        MatOfByte buf = new MatOfByte();
        // Resolution unit 2 means inches, so dpi goes into both axes as dots per inch.
        Imgcodecs.imencode(".tif", mat, buf, new MatOfInt(Imgcodecs.IMWRITE_TIFF_RESUNIT, 2,
                Imgcodecs.IMWRITE_TIFF_XDPI, dpi, Imgcodecs.IMWRITE_TIFF_YDPI, dpi));
        Files.write(file.toPath(), buf.toArray());
        return file;
    }
}
