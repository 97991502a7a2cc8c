package daltetec.cognition.omr;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import scanclient.util.Pair;

import daltetec.cognition.util.GlobalConfigurations;
import daltetec.graphics.MatWrapper;

/**
 * Optical mark recognition: tells whether a box on a page has been marked, by comparing the
 * page's snippet of the box with the trained image of the empty box.
 */
public class OmrEngine {

    /**
     * Stroke detection: the template's ink, widened to absorb small misplacement, is removed from
     * the snippet, specks are dropped, and what remains are the strokes added by hand. The score
     * (diffBC, 0 to 100) is the mean share of the box's rows and columns that such strokes cross,
     * so a cross or a filled box scores near 100, a clean box 0.
     *
     * @param template trained image of the empty zone, black on white
     * @param img snippet of the same zone on the page, black on white
     * @param negativeMax highest score, as a fraction, that still counts as unmarked
     * @param positiveMin lowest score, as a fraction, that counts as marked
     * @param debug receives the intermediate images, may be null
     * @return the result; between the two thresholds it stays undecided
     */
    public static OmrResult omrViaStrokeDetection(MatWrapper template, MatWrapper img, float negativeMax, float positiveMin, IOmrDebug debug) {
        OmrResult res = new OmrResult();
        res.tplDpi = new Pair<>(template.dpix, template.dpiy);
        res.imgDpi = new Pair<>(img.dpix, img.dpiy);
        double dpi = img.dpix > 0 ? img.dpix : GlobalConfigurations.DEFAULT_DPI;

        Mat imgInk = new Mat();
        Mat tplInk = new Mat();
        Mat strokes = new Mat();
        try {
            Imgproc.threshold(img.mat(), imgInk, 127, 255, Imgproc.THRESH_BINARY_INV);
            Imgproc.resize(template.mat(), tplInk, imgInk.size(), 0, 0, Imgproc.INTER_AREA);
            Imgproc.threshold(tplInk, tplInk, 200, 255, Imgproc.THRESH_BINARY_INV);
            res.tplHasContent = Core.countNonZero(tplInk) > 0;

            // tolerance for misplacement: about 1/30 inch
            int k = Math.max(3, (int) Math.round(dpi / 30) | 1);
            Imgproc.dilate(tplInk, tplInk, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(k, k)));
            Core.subtract(imgInk, tplInk, strokes);
            if (debug != null) debug.procStep("strokes", strokes);

            // specks: components smaller than a dot of about 1/50 inch
            res.speckleThres = Math.max(2, (int) Math.round(Math.pow(dpi / 50, 2)));
            Mat labels = new Mat(), stats = new Mat(), centroids = new Mat();
            int n = Imgproc.connectedComponentsWithStats(strokes, labels, stats, centroids, 8, CvType.CV_32S);
            for (int i = 1; i < n; i++) {
                if (stats.get(i, Imgproc.CC_STAT_AREA)[0] < res.speckleThres) {
                    Mat speck = new Mat();
                    Core.compare(labels, new Scalar(i), speck, Core.CMP_EQ);
                    strokes.setTo(new Scalar(0), speck);
                    speck.release();
                }
            }
            labels.release();
            stats.release();
            centroids.release();
            if (debug != null) debug.procStep("despeckled", strokes);

            // shares are taken within the box that the template's ink outlines
            Rect box = new Rect(0, 0, strokes.cols(), strokes.rows());
            if (res.tplHasContent) {
                MatOfPoint ink = new MatOfPoint();
                Core.findNonZero(tplInk, ink);
                box = Imgproc.boundingRect(ink);
                ink.release();
            }
            Mat inBox = strokes.submat(box);
            Mat rows = new Mat(), cols = new Mat();
            Core.reduce(inBox, rows, 1, Core.REDUCE_MAX);
            Core.reduce(inBox, cols, 0, Core.REDUCE_MAX);
            double rowShare = (double) Core.countNonZero(rows) / box.height;
            double colShare = (double) Core.countNonZero(cols) / box.width;
            rows.release();
            cols.release();
            inBox.release();

            int diffBC = (int) Math.round(50 * (rowShare + colShare));
            res.set(diffBC, Math.round(negativeMax * 100), Math.round(positiveMin * 100));
            if (debug != null) debug.procStep("result", res);
            return res;
        } finally {
            imgInk.release();
            tplInk.release();
            strokes.release();
        }
    }
}
