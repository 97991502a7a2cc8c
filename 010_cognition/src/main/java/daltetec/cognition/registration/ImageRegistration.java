/*
 * Builds and applies the data that aligns scanned pages with a sample page. generateTrainData
 * loads the sample, tiles its content area and keeps as anchors the tiles that are neither too
 * dark nor too light and have no close look-alike nearby. getRegisteredImage rescales each anchor
 * to the page's dpi and looks for it in a window around where it is expected. It pairs each found
 * centre with the anchor's centre on the sample, fits a RANSAC homography, and writes the warped
 * page. Both methods size their windows with searchWindow, and each releases its native matrices
 * through a Freeable.Guard in finally.
 */
package daltetec.cognition.registration;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import daltetec.cognition.classification.ImageLayoutInfo;
import daltetec.cognition.classification.TiledRect;
import daltetec.cognition.util.BinaryImageComparison;
import daltetec.cognition.util.FilePreProcessing;
import daltetec.cognition.util.GlobalConfigurations;
import daltetec.cognition.util.GraphicsUtils;
import daltetec.geom.PerspectiveTransform;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;
import daltetec.model.cognition.FeatureRect;
import daltetec.model.cognition.Match;

/**
 * Registration aligns a page image with a sample page: anchors cut from the sample are searched
 * on the page near their expected place, and the page is warped so that they land where they are
 * on the sample.
 */
public class ImageRegistration {

    private static final Logger logger = LogManager.getLogger(ImageRegistration.class);

    /** lowest correlation at which an anchor counts as found */
    static final double MIN_ANCHOR_CONFIDENCE = 0.5;
    /** an anchor that matches elsewhere in its own search window as well as this is ambiguous */
    static final double MAX_ANCHOR_REPEAT_CONFIDENCE = 0.9;
    /**
     * Upper bound on anchors per sample page; picking can stop earlier once four or more are in
     * use and the tiling reports them sufficient.
     */
    static final int MAX_ANCHORS = 8;

    /**
     * Picks the anchors of a sample page: the tiles of its content, corners first, that hold some
     * but not too much ink and do not repeat within the search window.
     */
    public static RegistrationTrainData generateTrainData(File imageFile, int searchWindowOffsetInMM) throws IOException {
        // Every Mat added to the guard is released in the finally block, including when loading or
        // matching throws.
        Freeable.Guard guard = Freeable.Guard.get();
        try {
            MatWrapper mw = guard.add(FilePreProcessing.loadGray(imageFile));
            Mat mat = mw.mat();
            ImageLayoutInfo layout = ImageLayoutInfo.of(mw);
            TiledRect tiles = TiledRect.of(layout);
            Rect c = layout.getContentRect();
            RegistrationTrainData data = new RegistrationTrainData(mat.width(), mat.height(),
                    new Rectangle(c.x, c.y, c.width, c.height), mw.dpix, mw.dpiy);

            Set<Integer> used = new HashSet<>();
            for (int idx : tiles.getTilesIndicesSortedByWeight()) {
                // Since && binds tighter than ||, this reads: stop at eight anchors, or from four
                // on as soon as the used tiles are enough; four is also the least
                // getRegisteredImage accepts.
                if (used.size() >= MAX_ANCHORS || used.size() >= 4 && tiles.isTilesEnoughToMatch(used)) {
                    break;
                }
                Rectangle t = tiles.getTileRect(idx).getBounds();
                // Cuts a tile that reaches past the right or bottom edge; e.g. a tile at x 2400
                // with width 200 on a 2480 wide image keeps width 80.
                Rect r = new Rect(t.x, t.y, Math.min(t.width, mat.width() - t.x), Math.min(t.height, mat.height() - t.y));
                Mat tile = guard.add(mat.submat(r));
                // The mean gray of an 8 bit tile runs from 0 for black to 255 for white; tiles
                // outside the configured range are skipped.
                double mean = Core.mean(tile).val[0];
                if (mean < GlobalConfigurations.MINIMUM_ZONE_RECT_BLACKNESS || mean > GlobalConfigurations.MAXIMUM_ZONE_RECT_WHITENESS) {
                    continue;
                }
                // The tile lies inside its own window, so the first match is normally its own
                // place, and the second one shows whether a similar pattern sits nearby.
                List<Match> found = BinaryImageComparison.locatePatchInImage(mat, tile, 2, searchWindow(r, searchWindowOffsetInMM, mw.dpix, mw.dpiy));
                if (found.size() > 1 && found.get(1).conf >= MAX_ANCHOR_REPEAT_CONFIDENCE) {
                    continue;
                }
                // Stored as fractions of the image size; e.g. x 620 on a width of 2480 becomes
                // 0.25.
                Rectangle2D rel = new Rectangle2D.Double((double) r.x / mat.width(), (double) r.y / mat.height(),
                        (double) r.width / mat.width(), (double) r.height / mat.height());
                data.addAnchorRect(GraphicsUtils.toFeatureRect(rel, mw));
                used.add(idx);
            }
            logger.debug("{} anchors picked on {}", used.size(), imageFile);
            return data;
        } finally {
            guard.free();
        }
    }

    /**
     * Searches the anchors on the page and, when at least four are found, writes the page warped
     * onto the sample's size to registeredImageFile as TIFF.
     *
     * @return the perspective transform from page to sample coordinates, empty when the page
     *         could not be registered
     */
    public static Optional<PerspectiveTransform> getRegisteredImage(File imageFile, RegistrationTrainData trainData,
                                                                    int searchWindowOffsetInMM, File registeredImageFile) throws IOException {
        Freeable.Guard guard = Freeable.Guard.get();
        try {
            MatWrapper mw = guard.add(FilePreProcessing.loadGray(imageFile));
            Mat mat = mw.mat();
            // Page dpi over sample dpi; e.g. a 300 dpi page and a 200 dpi sample give 1.5, which
            // enlarges patches and expected positions. A sample without dpi keeps the scale at 1.
            double sx = trainData.getDpix() > 0 ? mw.dpix / trainData.getDpix() : 1;
            double sy = trainData.getDpiy() > 0 ? mw.dpiy / trainData.getDpiy() : 1;

            List<Point> pagePts = new ArrayList<>();
            List<Point> samplePts = new ArrayList<>();
            for (FeatureRect fr : trainData.getAnchorRects()) {
                MatWrapper patch = guard.add(MatWrapper.of(fr));
                Mat p = patch.mat();
                if (sx != 1 || sy != 1) {
                    p = guard.add(new Mat());
                    // Math.max keeps a very small patch at one pixel or more.
                    Imgproc.resize(patch.mat(), p, new Size(Math.max(1, patch.mat().width() * sx), Math.max(1, patch.mat().height() * sy)));
                }
                Rectangle2D abs = fr.absRect();
                Rect expected = new Rect((int) Math.round(abs.getX() * sx), (int) Math.round(abs.getY() * sy), p.width(), p.height());
                List<Match> found = BinaryImageComparison.locatePatchInImage(mat, p, 1, searchWindow(expected, searchWindowOffsetInMM, mw.dpix, mw.dpiy));
                // An anchor that is missing or weaker than 0.5 is dropped, and the remaining
                // anchors can still register the page.
                if (found.isEmpty() || found.get(0).conf < MIN_ANCHOR_CONFIDENCE) {
                    continue;
                }
                Rect m = found.get(0).toRect();
                pagePts.add(new Point(m.x + m.width / 2.0, m.y + m.height / 2.0));
                // Page centres are paired with unscaled sample centres, so the homography maps
                // page coordinates to sample coordinates.
                samplePts.add(new Point(abs.getCenterX(), abs.getCenterY()));
            }
            logger.debug("{} of {} anchors found on {}", pagePts.size(), trainData.getAnchorRects().size(), imageFile);
            // A homography needs four point pairs; with fewer, nothing is written and the result
            // is empty.
            if (pagePts.size() < 4) {
                return Optional.empty();
            }

            MatOfPoint2f src = guard.add(new MatOfPoint2f(pagePts.toArray(new Point[0])));
            MatOfPoint2f dst = guard.add(new MatOfPoint2f(samplePts.toArray(new Point[0])));
            // RANSAC tolerance is 3 pixels up to 100 dpi and grows with dpi, e.g. 9 pixels at 300
            // dpi; anchors outside it do not distort the fit. An empty result means the fit
            // failed.
            Mat h = guard.add(Calib3d.findHomography(src, dst, Calib3d.RANSAC, 3 * Math.max(1, mw.dpix / 100)));
            if (h.empty()) {
                return Optional.empty();
            }
            Mat out = guard.add(new Mat());
            // The output takes the sample's size, and areas without page content are filled white.
            Imgproc.warpPerspective(mat, out, h, new Size(trainData.getImgWidth(), trainData.getImgHeight()),
                    Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(255));
            MatOfByte buf = guard.add(new MatOfByte());
            // The warped pixels lie on the sample's grid, so the file carries the sample's dpi;
            // unit 2 means inches.
            Imgcodecs.imencode(".tif", out, buf, new MatOfInt(
                    Imgcodecs.IMWRITE_TIFF_RESUNIT, 2,
                    Imgcodecs.IMWRITE_TIFF_XDPI, (int) Math.round(trainData.getDpix()),
                    Imgcodecs.IMWRITE_TIFF_YDPI, (int) Math.round(trainData.getDpiy())));
            Files.write(registeredImageFile.toPath(), buf.toArray());

            double[] m = new double[9];
            // The 3 by 3 homography is read row by row into nine values.
            h.get(0, 0, m);
            return Optional.of(new PerspectiveTransform(m));
        } finally {
            guard.free();
        }
    }

    /**
     * Widens r by the offset on every side, converting millimetres at 25.4 per inch; e.g. 5 mm at
     * 300 dpi gives 59 pixels. The window may extend beyond the image, because locatePatchInImage
     * intersects it with the image bounds.
     */
    private static Rect searchWindow(Rect r, int offsetInMM, double dpix, double dpiy) {
        int ox = (int) Math.round(offsetInMM / 25.4 * (dpix > 0 ? dpix : GlobalConfigurations.DEFAULT_DPI));
        int oy = (int) Math.round(offsetInMM / 25.4 * (dpiy > 0 ? dpiy : GlobalConfigurations.DEFAULT_DPI));
        return new Rect(r.x - ox, r.y - oy, r.width + 2 * ox, r.height + 2 * oy);
    }
}
