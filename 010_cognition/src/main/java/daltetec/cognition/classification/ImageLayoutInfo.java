package daltetec.cognition.classification;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import daltetec.cognition.util.GlobalConfigurations;
import daltetec.graphics.MatWrapper;

/**
 * Where the content of a page image lies, and at which resolution.
 */
public class ImageLayoutInfo {

    private final Rect contentRect;
    private final double dpiX;
    private final double dpiY;

    public ImageLayoutInfo(Rect contentRect, double dpiX, double dpiY) {
        this.contentRect = contentRect;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    /**
     * The content rect is the bounding box of all dark pixels; a blank image keeps its full
     * bounds. A missing dpi becomes {@link GlobalConfigurations#DEFAULT_DPI}.
     */
    public static ImageLayoutInfo of(MatWrapper mw) {
        Mat mat = mw.mat();
        Mat ink = new Mat();
        MatOfPoint points = new MatOfPoint();
        try {
            Imgproc.threshold(mat, ink, 127, 255, Imgproc.THRESH_BINARY_INV);
            Core.findNonZero(ink, points);
            Rect r = points.empty() ? new Rect(0, 0, mat.width(), mat.height()) : Imgproc.boundingRect(points);
            return new ImageLayoutInfo(r,
                    mw.dpix > 0 ? mw.dpix : GlobalConfigurations.DEFAULT_DPI,
                    mw.dpiy > 0 ? mw.dpiy : GlobalConfigurations.DEFAULT_DPI);
        } finally {
            ink.release();
            points.release();
        }
    }

    public Rect getContentRect() {
        return contentRect;
    }

    public double getDpiX() {
        return dpiX;
    }

    public double getDpiY() {
        return dpiY;
    }
}
