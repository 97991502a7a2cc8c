package javax.media.jai;

/**
 * Stand-in for JAI's histogram: the count of samples per bin and band.
 */
public class Histogram {
    private final int[][] bins;
    private final double[] low;
    private final double[] high;

    public Histogram(int numBins, double lowValue, double highValue, int numBands) {
        bins = new int[numBands][numBins];
        low = new double[numBands];
        high = new double[numBands];
        java.util.Arrays.fill(low, lowValue);
        java.util.Arrays.fill(high, highValue);
    }

    Histogram(int[] numBins, double[] lowValue, double[] highValue, int numBands) {
        bins = new int[numBands][];
        low = new double[numBands];
        high = new double[numBands];
        for (int b = 0; b < numBands; b++) {
            // A short array's last entry serves the remaining bands; JAI's histogram operation
            // applies entry 0 to all bands.
            bins[b] = new int[numBins[Math.min(b, numBins.length - 1)]];
            low[b] = lowValue[Math.min(b, lowValue.length - 1)];
            high[b] = highValue[Math.min(b, highValue.length - 1)];
        }
    }

    void count(int band, double sample) {
        int n = bins[band].length;
        int i = (int) ((sample - low[band]) * n / (high[band] - low[band]));
        if (i >= 0 && i < n) {
            bins[band][i]++;
        }
    }

    public int[] getBins(int band) {
        return bins[band];
    }
}
