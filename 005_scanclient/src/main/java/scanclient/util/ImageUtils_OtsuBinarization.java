/*
 * Turns an image into a 1-bit black-and-white image, using one global threshold found by Otsu's
 * method. convertToBinary builds one gray value per pixel. For color images it weights R, G and B;
 * otherwise it reads band 0. It passes that array to _otsuTreshold, which counts the values with
 * _otsuHistogram and picks the level that best separates dark from light. Each pixel is then
 * written as one packed bit into the binary image's byte buffer. Gray values outside 0..255 make
 * the histogram indexing throw.
 */
package scanclient.util;

import com.miriria.tc.model.object.ImageColorMode;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import scanclient.comm.ObfNoFlow;

public class ImageUtils_OtsuBinarization {
    /**
     * Calculates a histogram with 256 bins for a given grayscale image.
     *
     * @param grey a gray scale image
     * @return an integer histogram of the gray scale image
     */
    private static int[] _otsuHistogram(int[] grey, int width, int height) {
        // Step applied to x; at 1 every column is counted and the rescaling below is skipped.
        int skipRows = 1;

        int[] histogram = new int[256];
        for (int i = 0; i < histogram.length; i++) {
            histogram[i] = 0;
        }

        for (int x = 0; x < width; x += skipRows) {
            for (int y = 0; y < height; y++) {
                histogram[grey[y * width + x]]++;
            }
        }

        if (skipRows > 1) {
            for (int i = 0; i < histogram.length; i++) {
                histogram[i] = histogram[i] * skipRows;
            }
        }

        return histogram;
    }

    /**
     * Calculate black/white theshold using Otsu's method
     *
     * @param grey a gray scale image
     * @return the black/white theshold of the gray scale image
     */
    private static int _otsuTreshold(int[] grey, int width, int height) {
        int[] histogram = _otsuHistogram(grey, width, height);
        // Must equal the pixels counted in the histogram, width times height, for wF to be right.
        int total = grey.length;

        double sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * histogram[i];
        }

        double sumB = 0;
        int wB = 0;
        int wF;

        double maxVariance = 0.;
        int threshold = 0;

        // Example: half the pixels at 10, half at 200. From i=10 through 199 the variance stays
        // equal, so the strict comparison keeps 10. At i=200 wF becomes 0 and the loop stops, so
        // the threshold is 10.
        for (int i = 0; i < 256; i++) {

            wB += histogram[i];
            // Levels below the darkest pixel leave the background empty, and mB would divide by
            // zero.
            if (0 == wB) {
                continue;
            }

            wF = total - wB;
            // Once every pixel is background no split remains, so higher levels cannot improve the
            // result.
            if (0 == wF) {
                break;
            }

            sumB += ((long) i * histogram[i]);

            double mB = sumB / (double) wB;
            double mF = (sum - sumB) / (double) wF;

            // Between-class variance without the division by total squared, which scales every
            // level equally and so does not change which level wins.
            double variance = (double) wB * (double) wF * (mB - mF) * (mB - mF);
            if (variance > maxVariance) {
                maxVariance = variance;
                threshold = i;
            }
        }

        return threshold;
    }

    @ObfNoFlow
    public static BufferedImage convertToBinary(BufferedImage original) {

        long timeBefore = System.currentTimeMillis();
        int imageWidth = original.getWidth();
        int imageHeight = original.getHeight();

        // Packs eight pixels per byte with the leftmost pixel in the highest bit; each row starts
        // at a multiple of the scanline stride.
        BufferedImage binaryImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_BYTE_BINARY);

        MultiPixelPackedSampleModel sampleModel = (MultiPixelPackedSampleModel) binaryImage.getSampleModel();
        byte[] binaryData = ((DataBufferByte) binaryImage.getRaster().getDataBuffer()).getData();
        WritableRaster binaryRaster = binaryImage.getRaster();
        Raster grayData = original.getData();

        // get gray data
        int[] grayRaster = new int[imageWidth * imageHeight];

        if (ImageColorMode.COLOR == ImageUtils.getImageColorMode(original)) {
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    int index = y * imageWidth + x;
                    int rgb = original.getRGB(x, y);
                    // The weights sum to about 1, so the cast yields 0..255.
                    grayRaster[index] = (int) (0.2989 * ((rgb >> 16) & 0xff) + 0.5870 * ((rgb >> 8) & 0xff) + 0.1140 * (rgb & 0xff));
                }
            }
        } else {
            grayRaster = grayData.getSamples(0, 0, imageWidth, imageHeight, 0, (int[]) null);
        }

        int bitSampleStride = sampleModel.getScanlineStride();
        // get treshold
        int tresh = _otsuTreshold(grayRaster, imageWidth, imageHeight);
        // convert
        for (int x = 0; x < imageWidth; x++) {
            for (int y = 0; y < imageHeight; y++) {

                // Pixels strictly above the threshold become 255, and its low bit 1 is set below.
                int newValue = grayRaster[y * imageWidth + x] > tresh ? 255 : 0;
                int bytePos = y * bitSampleStride + x / 8;
                // For x=10: bytePos holds byte 1 of the row and bitPos is 5.
                int bitPos = 8 - (x & 7) - 1;

                int val1 = (1 << bitPos);
                // The mask clears only this pixel's bit, so the OR below sets it without touching
                // the neighbouring pixels.
                val1 = ~val1;
                int val3 = (newValue & 1);
                int val4 = val3 << bitPos;

                // cancel actual pixel
                binaryData[bytePos] = (byte) (binaryData[bytePos] & val1);
                // set pixel to new value
                binaryData[bytePos] = (byte) (binaryData[bytePos] | val4);
            }
        }
        return binaryImage;
    }
}
