package scanclient.util;

import java.awt.image.BufferedImage;

/**
 * Finds how much a scanned page is turned: the angle whose horizontal projection of the dark
 * pixels varies most (text lines then fall into single rows).
 */
public class ImageUtils_SkewDetector {
    private static final double MAX_ANGLE = 5.0;
    private static final double STEP = 0.1;
    private static final int MAX_EDGE = 800;

    /**
     * The angle in degrees (within +/- 5) that the image is to be turned by to be straight.
     */
    public static double findSkewInImage(BufferedImage image) {
        BufferedImage small = Math.max(image.getWidth(), image.getHeight()) > MAX_EDGE
                ? ImageUtils.scaleWithAffineTransform(image, MAX_EDGE, true, false) : image;
        int w = small.getWidth(), h = small.getHeight();
        int n = 0;
        int[] xs = new int[w * h], ys = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = small.getRGB(x, y);
                int lum = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                if (lum < 128) {
                    xs[n] = x;
                    ys[n] = y;
                    n++;
                }
            }
        }
        if (n == 0) {
            return 0;
        }
        double best = 0, bestScore = -1;
        int size = 2 * (w + h);
        for (double a = -MAX_ANGLE; a <= MAX_ANGLE + 1e-9; a += STEP) {
            double t = Math.tan(Math.toRadians(a));
            long[] bins = new long[size];
            for (int i = 0; i < n; i++) {
                int r = (int) Math.round(ys[i] - xs[i] * t) + w + h / 2;
                if (r >= 0 && r < size) {
                    bins[r]++;
                }
            }
            double score = 0;
            for (long b : bins) {
                score += (double) b * b;
            }
            if (score > bestScore) {
                bestScore = score;
                best = a;
            }
        }
        return -Math.round(best * 10) / 10.0;
    }
}
