package daltetec.cognition.util;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import daltetec.model.cognition.Match;

/**
 * Locates image patches in images by normalized correlation.
 */
public class BinaryImageComparison {

    /**
     * Finds the best places of patch in image, best first.
     *
     * @param image 8 bit gray image to search
     * @param patch 8 bit gray patch, not larger than the searched area
     * @param maxMatches how many places to return at most; places overlap by less than half a
     *        patch
     * @param searchArea part of image to search, null for all of it
     * @return matches with their position in image and a confidence from -1 to 1
     */
    public static List<Match> locatePatchInImage(Mat image, Mat patch, int maxMatches, Rect searchArea) {
        List<Match> matches = new ArrayList<>();
        Rect area = searchArea == null ? new Rect(0, 0, image.width(), image.height())
                : intersect(searchArea, new Rect(0, 0, image.width(), image.height()));
        if (area.width < patch.width() || area.height < patch.height() || patch.empty()) {
            return matches;
        }
        Mat region = image.submat(area);
        Mat result = new Mat();
        try {
            Imgproc.matchTemplate(region, patch, result, Imgproc.TM_CCOEFF_NORMED);
            for (int i = 0; i < maxMatches; i++) {
                Core.MinMaxLocResult mm = Core.minMaxLoc(result);
                if (mm.maxVal <= -1) {
                    break;
                }
                // a flat patch or region gives NaN; it matches nothing
                double conf = Double.isNaN(mm.maxVal) ? 0 : mm.maxVal;
                int x = (int) mm.maxLoc.x;
                int y = (int) mm.maxLoc.y;
                matches.add(new Match(area.x + x, area.y + y, patch.width(), patch.height(), conf));
                // blank out the neighbourhood so the next place found is a different one
                Imgproc.rectangle(result, new Point(x - patch.width() / 2, y - patch.height() / 2),
                        new Point(x + patch.width() / 2, y + patch.height() / 2), new Scalar(-1), -1);
            }
        } finally {
            result.release();
            region.release();
        }
        return matches;
    }

    static Rect intersect(Rect a, Rect b) {
        int x = Math.max(a.x, b.x);
        int y = Math.max(a.y, b.y);
        int w = Math.min(a.x + a.width, b.x + b.width) - x;
        int h = Math.min(a.y + a.height, b.y + b.height) - y;
        return new Rect(x, y, Math.max(0, w), Math.max(0, h));
    }
}
