package scanclient.util;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.media.jai.Histogram;
import javax.media.jai.InterpolationBicubic;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import org.apache.log4j.Logger;

public class JAIUtils {

    private final static Logger logger = Logger.getLogger(JAIUtils.class);

    public static boolean isBlank(RenderedImage inputImage) {

        int bins = 2;
        double min = 0.0D;
        double max = 1.0D;
        int numBands = 1;
        Histogram hist = new Histogram(bins, min, max, numBands);

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(inputImage);
        // The ROI is null and the x/y periods are 1, so every pixel is counted; two bins over [0,
        // 256) split the levels into 0..127 and 128..255.
        pb.add(null).add(1).add(1).add(new int[] { bins }).add(new double[] { 0.0D }).add(
                new double[] { 256.0D });

        PlanarImage output = (PlanarImage) JAI.create("histogram", pb, null);

        hist = (Histogram) output.getProperty("histogram");

        int[] b = hist.getBins(0);

        System.out.println("bins length is " + b.length);
        System.out.println("b[0], b[1]: " + b[0] + ", " + b[1]);

        return true;
    }

    /**
     * Subsamples a binary image to a gray image for faster processing with frontend editor. The
     * longer side is scaled to the matching maximum size; images already small enough are returned
     * unchanged.
     * 
     * @param inputImage the binary image to subsample
     * @param maxSizeIncomeX maximum width, used when the image is not higher than wide
     * @param maxSizeIncomeY maximum height, used when the image is higher than wide
     * @return the subsampled gray image
     */
    public static BufferedImage scaleBinaryToGray(IIOImage inputImage, float maxSizeIncomeX,
            float maxSizeIncomeY) {
        long timeBefore = System.currentTimeMillis();

        float scaleFactor;
        // The longer side decides the factor, and a square uses the width; for 2000x3000 with maxY
        // 1000 the factor is 1/3.
        if (inputImage.getRenderedImage().getHeight() > inputImage.getRenderedImage().getWidth()) {
            scaleFactor = maxSizeIncomeY / inputImage.getRenderedImage().getHeight();
        } else {
            scaleFactor = maxSizeIncomeX / inputImage.getRenderedImage().getWidth();
        }
        if (scaleFactor >= 1) {
            // This cast throws ClassCastException when the rendered image is not a BufferedImage.
            return (BufferedImage) inputImage.getRenderedImage();
        }

        ParameterBlockJAI pb = new ParameterBlockJAI("scale");
        pb.addSource(inputImage.getRenderedImage());
        // The guard keeps each output dimension at least one pixel; if factor * width <= 1,
        // 1/width is used instead.
        pb.setParameter("xScale", scaleFactor * inputImage.getRenderedImage().getWidth() > 1 ? scaleFactor
                : 1F / inputImage.getRenderedImage().getWidth());
        pb.setParameter("yScale", scaleFactor * inputImage.getRenderedImage().getHeight() > 1 ? scaleFactor
                : 1F / inputImage.getRenderedImage().getHeight());
        BufferedImage outputImage = JAI.create("SubsampleBinaryToGray", pb).getAsBufferedImage();
        logger.trace("scaleBinaryToGray needed: " + (System.currentTimeMillis() - timeBefore) + " ms");
        return outputImage;
    }

    /**
     * Converts a given image with jai operator to an output binary image.
     * 
     * @param inputImage the image to binarize
     * @param tresshold the binarization threshold
     * @return the binary image
     */
    public static RenderedImage convertToBinaryJAI(RenderedImage inputImage, int tresshold) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(inputImage);
        // Multiplying by 1D boxes the threshold as the Double that the binarize operator expects.
        pb.add(tresshold * 1D);
        return JAI.create("binarize", pb);
    }

    public static RenderedImage invertJAI(RenderedImage inputImage) {
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(inputImage);
        return JAI.create("invert", pb);
    }

    /**
     * Converts the passed 3-band PlanarImage to a 1-band PlanarImage
     * 
     * @param source the 3-band image
     * @return the 1-band image
     */
    public static RenderedImage convertToSingleBand(PlanarImage source) {

        if (source.getNumBands() != 3) {
            throw new RuntimeException(
                    "convertToSingeBand: expected image with 3 bands");
        }

        // JAI operator combines input bands to one output band.
        //
        // One row of the matrix for each output band; its columns weight
        // input bands 0, 1 and 2, the last column is a constant offset.
        double matrix[][] = new double[][] { {
                0.299, 0.587, 0.114, 0.0
        } };

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(source);
        pb.add(matrix);
        PlanarImage target = (PlanarImage) JAI.create("bandcombine", pb,
                null);

        return target;
    }

    public static RenderedImage scaleWithJAI(RenderedImage inputImage, int size) {
        PlanarImage palColorPI = PlanarImage.wrapRenderedImage(inputImage);

        float scaleFactor;
        // One uniform factor comes from the longer side, so the aspect ratio is kept; for
        // 4000x3000 and size 1000 the result is 1000x750. A size above the longer side enlarges
        // the image.
        if (palColorPI.getHeight() > palColorPI.getWidth()) {
            scaleFactor = ((float) size) / ((float) palColorPI.getHeight());
        } else {
            scaleFactor = ((float) size) / ((float) palColorPI.getWidth());
        }

        ParameterBlock paramblock = new ParameterBlock();

        paramblock.addSource(palColorPI);
        // The scale operator reads its parameters by position: xScale, yScale, xTrans, yTrans,
        // then interpolation.
        paramblock.add(scaleFactor);
        paramblock.add(scaleFactor);
        paramblock.add(0.0F); // xTrans
        paramblock.add(0.0F); // yTrans

        InterpolationBilinear interpolationBilinear = null;
        interpolationBilinear = new InterpolationBilinear();
        paramblock.add(interpolationBilinear);

        return JAI.create("scale", paramblock);
    }

    public static RenderedImage scaleWithJAI2(RenderedImage inputImage, int size) {

        int imageMax = inputImage.getHeight() > inputImage.getWidth() ? inputImage.getHeight() : inputImage
                .getWidth();
        float imageMaxScaled = imageMax;
        // Each pass halves the previous result, and the last pass is clamped to size; for a longer
        // side of 4000 and size 700 the steps are 2000, 1000, 700. Loop exit relies on
        // imageMaxScaled being assigned exactly size.
        do {
            imageMaxScaled = imageMaxScaled / 2F;
            if (imageMaxScaled < size) {
                imageMaxScaled = size;
            }
            inputImage = scaleWithJAI(inputImage, (int) imageMaxScaled);

        } while (imageMaxScaled != size);

        return inputImage;
    }

    /**
     * Converts a given RenderedImage to a BufferedImage
     * 
     * @param image
     *            The RenderedImage to convert
     * @return The converted BufferedImage
     */
    public static BufferedImage toBufferedImage(RenderedImage image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        ColorModel colorModel = image.getColorModel();
        // The raster is made from the source's own color model so that copyData can fill it sample
        // for sample.
        WritableRaster raster = colorModel.createCompatibleWritableRaster(image.getWidth(),
                image.getHeight());
        boolean alpha = colorModel.isAlphaPremultiplied();
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        // getPropertyNames may return null when the image has no properties.
        String[] _keys = image.getPropertyNames();
        if (_keys != null) {
            for (int i = 0; i < _keys.length; i++) {
                properties.put(_keys[i], image.getProperty(_keys[i]));
            }
        }
        BufferedImage result = new BufferedImage(colorModel, raster, alpha, properties);
        image.copyData(raster);
        return result;
    }

    @SuppressWarnings("unused")
    public static void rotateImage(PlanarImage input) throws IOException {

        // Specify the angle in radians.
        float angle = (float) Math.toRadians(90);

        // Set up the parameter block.
        float transX = 0F;
        float transY = 0F;
        // The image centre is the rotation origin.
        float xc = (float) input.getWidth() / 2.0f;
        float yc = (float) input.getHeight() / 2.0f;

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(input); // The source image
        pb.add(xc); // x origin for the rotation
        pb.add(yc); // y origin for the rotation
        pb.add(angle); // rotation angle
        pb.add(new InterpolationBicubic(3));

        RenderedOp op = JAI.create("rotate", pb);
    }
}
