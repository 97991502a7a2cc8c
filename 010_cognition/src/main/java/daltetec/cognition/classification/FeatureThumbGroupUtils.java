package daltetec.cognition.classification;

import java.awt.geom.Rectangle2D;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import daltetec.cognition.util.GlobalConfigurations;
import daltetec.cognition.util.GraphicsUtils;
import daltetec.graphics.MatWrapper;
import daltetec.model.cognition.FeatureRect;

/**
 * Builds the feature thumb groups of page images and scores them against each other.
 * <p>
 * A full group is a small thumbnail of the whole page, each cell holding the darkness of its area
 * from 0 (white) to 127 (black), summed over every image combined into the group. Two groups are
 * compared cell by cell on their mean darkness: the score is the sum of the smaller over the sum
 * of the larger value, counted over the cells where either is darker than the minimum accuracy,
 * so it is 1 for equal pages and 0 for pages with no ink in common.
 */
public class FeatureThumbGroupUtils {

    private static final int MAX_VALUE = 127;

    public static FullFeatureThumbGroup toFullFeatureThumbGroup(MatWrapper image, boolean dpiIndependent) {
        Mat mat = image.mat();
        double dpix = image.dpix > 0 ? image.dpix : GlobalConfigurations.DEFAULT_DPI;
        double dpiy = image.dpiy > 0 ? image.dpiy : GlobalConfigurations.DEFAULT_DPI;
        int w, h;
        if (dpiIndependent) {
            w = FeatureThumbGroup.DPI_INDEPENDENT_BASE_SIZE;
            h = Math.max(1, (int) Math.round((double) mat.height() / mat.width() * w));
        } else {
            w = Math.max(1, (int) Math.round(mat.width() / dpix * GlobalConfigurations.THUMB_DPI));
            h = Math.max(1, (int) Math.round(mat.height() / dpiy * GlobalConfigurations.THUMB_DPI));
        }
        Mat thumb = new Mat();
        try {
            Imgproc.resize(mat, thumb, new Size(w, h), 0, 0, Imgproc.INTER_AREA);
            byte[] px = new byte[w * h];
            thumb.get(0, 0, px);
            short[] vals = new short[px.length];
            for (int i = 0; i < px.length; i++) {
                vals[i] = (short) ((255 - (px[i] & 0xff)) >> 1);
            }
            FullFeatureThumbGroup g = new FullFeatureThumbGroup(
                    dpiIndependent ? GlobalConfigurations.DPI_INDEPENDENT_VALUE : image.origDpiX,
                    dpiIndependent ? GlobalConfigurations.DPI_INDEPENDENT_VALUE : image.origDpiY,
                    dpiIndependent, image.sourceFilename);
            g.setValAggregations(vals);
            g.setWidth(w);
            g.setHeight(h);
            g.setFeatureCount((short) 1);
            g.setThumbDpiX(w * dpix / mat.width());
            g.setThumbDpiY(h * dpiy / mat.height());
            return g;
        } finally {
            thumb.release();
        }
    }

    /**
     * @param zones zones relative to the image size
     */
    public static ZoneFeatureThumbGroup toZoneFeatureThumbGroup(Mat mat, Rectangle2D[] zones, double dpix, double dpiy) {
        ZoneFeatureThumbGroup g = new ZoneFeatureThumbGroup(zones, dpix, dpiy);
        MatWrapper mw = MatWrapper.of(mat, dpix, dpiy, false);
        for (int i = 0; i < zones.length; i++) {
            g.getFeatureRects()[i] = GraphicsUtils.toFeatureRect(zones[i], mw);
        }
        return g;
    }

    public static ClassificationResultEntry getFeatureSimilarity(FullFeatureThumbGroup template, FullFeatureThumbGroup image,
                                                                 boolean checkComparable, boolean dpiIndependent, float minAccuracyPct) {
        return getFeatureSimilarity(template, image, checkComparable, dpiIndependent, minAccuracyPct, 0, 0);
    }

    /**
     * Best score over all shifts of the ranges, both ends included.
     */
    public static ClassificationResultEntry getFeatureSimilarity(FullFeatureThumbGroup template, FullFeatureThumbGroup image,
                                                                 boolean checkComparable, boolean dpiIndependent, float minAccuracyPct,
                                                                 int[] xShiftRange, int[] yShiftRange) {
        ClassificationResultEntry best = null;
        for (int x = xShiftRange[0]; x <= xShiftRange[1]; x++) {
            for (int y = yShiftRange[0]; y <= yShiftRange[1]; y++) {
                ClassificationResultEntry e = getFeatureSimilarity(template, image, checkComparable, dpiIndependent, minAccuracyPct, x, y);
                if (best == null || e.confidence > best.confidence) {
                    best = e;
                }
            }
        }
        return best;
    }

    /**
     * @param checkComparable when true, groups that fail {@link FullFeatureThumbGroup#assertIfComparable}
     *        score 0
     * @param xShift shift of the image against the template, in steps of
     *        {@link GlobalConfigurations#SHIFT_COMPENSATION_STEP_IN_INCHES}
     */
    public static ClassificationResultEntry getFeatureSimilarity(FullFeatureThumbGroup template, FullFeatureThumbGroup image,
                                                                 boolean checkComparable, boolean dpiIndependent, float minAccuracyPct,
                                                                 int xShift, int yShift) {
        if (checkComparable && !template.assertIfComparable(image, dpiIndependent)) {
            return entry(template, 0);
        }
        int dx = xShift * shiftStep(template.getThumbDpiX(), dpiIndependent);
        int dy = yShift * shiftStep(template.getThumbDpiY(), dpiIndependent);
        return entry(template, compare(template, image, minAccuracyPct, dx, dy, 1));
    }

    /**
     * Quick approximate score without shifts, on every n-th cell of each axis.
     */
    public static ClassificationResultEntry getFastSimilarity(FullFeatureThumbGroup template, FullFeatureThumbGroup image) {
        int step = Math.max(GlobalConfigurations.FAST_SIMILARITY_MINIMUM_SHIFT_PX,
                Math.min(GlobalConfigurations.FAST_SIMILARITY_MAXIMUM_SHIFT_PX,
                        template.getWidth() / GlobalConfigurations.FAST_SIMILARITY_INCREASE_SHIFT_PER_X_PX));
        return entry(template, compare(template, image, 0.15f, 0, 0, step));
    }

    /**
     * Mean of the zone scores: each zone's trained patch is scaled onto the same relative place of
     * the image, shifted by whole steps, and correlated with it. Zone scores below minAccuracyPct
     * count as 0.
     */
    public static ClassificationResultEntry getFeatureSimilarity(ZoneFeatureThumbGroup group, MatWrapper image,
                                                                 float minAccuracyPct, int xShift, int yShift) {
        Mat mat = image.mat();
        double dpix = image.dpix > 0 ? image.dpix : GlobalConfigurations.DEFAULT_DPI;
        double dpiy = image.dpiy > 0 ? image.dpiy : GlobalConfigurations.DEFAULT_DPI;
        double sum = 0;
        FeatureRect[] rects = group.getFeatureRects();
        for (FeatureRect fr : rects) {
            Rectangle2D rel = fr.getRelRect();
            int x = (int) Math.round(rel.getX() * mat.width() + xShift * GlobalConfigurations.SHIFT_COMPENSATION_STEP_IN_INCHES * dpix);
            int y = (int) Math.round(rel.getY() * mat.height() + yShift * GlobalConfigurations.SHIFT_COMPENSATION_STEP_IN_INCHES * dpiy);
            Rect r = new Rect(x, y, (int) Math.round(rel.getWidth() * mat.width()), (int) Math.round(rel.getHeight() * mat.height()));
            if (r.x < 0 || r.y < 0 || r.width < 1 || r.height < 1 || r.x + r.width > mat.width() || r.y + r.height > mat.height()) {
                continue;
            }
            MatWrapper patch = MatWrapper.of(fr);
            Mat scaled = new Mat();
            Mat region = mat.submat(r);
            Mat result = new Mat();
            try {
                Imgproc.resize(patch.mat(), scaled, r.size(), 0, 0, Imgproc.INTER_AREA);
                Imgproc.matchTemplate(region, scaled, result, Imgproc.TM_CCOEFF_NORMED);
                double v = Core.minMaxLoc(result).maxVal;
                if (!Double.isNaN(v) && v >= minAccuracyPct) {
                    sum += v;
                }
            } finally {
                result.release();
                region.release();
                scaled.release();
                patch.free();
            }
        }
        return new ClassificationResultEntry(group.getSourceFilename() == null ? "" : group.getSourceFilename(),
                rects.length == 0 ? 0 : sum / rects.length);
    }

    private static int shiftStep(double thumbDpi, boolean dpiIndependent) {
        if (dpiIndependent || thumbDpi <= 0) {
            return 1;
        }
        return Math.max(1, (int) Math.round(GlobalConfigurations.SHIFT_COMPENSATION_STEP_IN_INCHES * thumbDpi));
    }

    private static double compare(FullFeatureThumbGroup a, FullFeatureThumbGroup b, float minAccuracyPct, int dx, int dy, int step) {
        short[] va = a.getValAggregations();
        short[] vb = b.getValAggregations();
        int ca = Math.max(1, a.getFeatureCount());
        int cb = Math.max(1, b.getFeatureCount());
        double inkLevel = minAccuracyPct * MAX_VALUE;
        double sumMin = 0, sumMax = 0;
        for (int y = 0; y < a.getHeight(); y += step) {
            int yb = y + dy;
            for (int x = 0; x < a.getWidth(); x += step) {
                int xb = x + dx;
                double pa = (double) va[y * a.getWidth() + x] / ca;
                double pb = (xb < 0 || yb < 0 || xb >= b.getWidth() || yb >= b.getHeight()) ? 0
                        : (double) vb[yb * b.getWidth() + xb] / cb;
                double max = Math.max(pa, pb);
                if (max < inkLevel) {
                    continue;
                }
                sumMin += Math.min(pa, pb);
                sumMax += max;
            }
        }
        // cells of b outside a's grid hold ink that a lacks
        for (int y = 0; y < b.getHeight(); y += step) {
            for (int x = 0; x < b.getWidth(); x += step) {
                int xa = x - dx, ya = y - dy;
                if (xa >= 0 && ya >= 0 && xa < a.getWidth() && ya < a.getHeight()) {
                    continue;
                }
                double pb = (double) vb[y * b.getWidth() + x] / cb;
                if (pb >= inkLevel) {
                    sumMax += pb;
                }
            }
        }
        return sumMax == 0 ? 0 : sumMin / sumMax;
    }

    private static ClassificationResultEntry entry(FullFeatureThumbGroup template, double confidence) {
        return new ClassificationResultEntry(template.getSourceFilename() == null ? "" : template.getSourceFilename(), confidence);
    }
}
