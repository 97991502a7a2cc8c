package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for JAI's operation registry, with the operations done in Java2D: scale,
 * SubsampleBinaryToGray, rotate, binarize, invert, bandcombine, histogram and encode.
 */
public final class JAI {
    private JAI() {
    }

    public static RenderedOp create(String op, ParameterBlock pb) {
        return create(op, pb, null);
    }

    /**
     * Every case runs at once, whereas a JAI RenderedOp defers its work until pixels are asked
     * for.
     */
    public static RenderedOp create(String op, ParameterBlock pb, RenderingHints hints) {
        BufferedImage src = PlanarImage.toBufferedImage((RenderedImage) pb.getSource(0));
        switch (op.toLowerCase()) {
            case "scale":
            case "subsamplebinarytogray": {
                float sx = ((Number) pb.getObjectParameter(0)).floatValue();
                float sy = ((Number) pb.getObjectParameter(1)).floatValue();
                // xTrans and yTrans are never read, so no shift is applied, unlike JAI's scale;
                // SubsampleBinaryToGray is drawn bilinearly instead of JAI's block averaging.
                Object interp = pb.getNumParameters() > 4 ? pb.getObjectParameter(4)
                        : op.equalsIgnoreCase("scale") ? null : new InterpolationBilinear();
                int w = Math.max(1, Math.round(src.getWidth() * sx)), h = Math.max(1, Math.round(src.getHeight() * sy));
                int type = op.equalsIgnoreCase("scale") && src.getType() != BufferedImage.TYPE_CUSTOM ? src.getType()
                        : BufferedImage.TYPE_BYTE_GRAY;
                return new RenderedOp(draw(src, new BufferedImage(w, h, type), AffineTransform.getScaleInstance(sx, sy), interp));
            }
            case "rotate": {
                float xc = ((Number) pb.getObjectParameter(0)).floatValue();
                float yc = ((Number) pb.getObjectParameter(1)).floatValue();
                float angle = ((Number) pb.getObjectParameter(2)).floatValue();
                // The result keeps the source size at origin 0, which cuts off rotated corners;
                // JAI's rotate widens the bounds to hold the whole image.
                BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(),
                        src.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : src.getType());
                return new RenderedOp(draw(src, dst, AffineTransform.getRotateInstance(angle, xc, yc),
                        pb.getNumParameters() > 3 ? pb.getObjectParameter(3) : null));
            }
            case "binarize": {
                double threshold = ((Number) pb.getObjectParameter(0)).doubleValue();
                BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
                WritableRaster r = dst.getRaster();
                for (int y = 0; y < src.getHeight(); y++) {
                    for (int x = 0; x < src.getWidth(); x++) {
                        r.setSample(x, y, 0, src.getRaster().getSampleDouble(x, y, 0) >= threshold ? 1 : 0);
                    }
                }
                return new RenderedOp(dst);
            }
            case "invert": {
                BufferedImage dst = new BufferedImage(src.getColorModel(), src.copyData(null), src.isAlphaPremultiplied(), null);
                WritableRaster r = dst.getRaster();
                for (int b = 0; b < r.getNumBands(); b++) {
                    int max = (1 << dst.getSampleModel().getSampleSize(b)) - 1;
                    for (int y = 0; y < r.getHeight(); y++) {
                        for (int x = 0; x < r.getWidth(); x++) {
                            r.setSample(x, y, b, max - r.getSample(x, y, b));
                        }
                    }
                }
                return new RenderedOp(dst);
            }
            case "bandcombine": {
                double[][] m = (double[][]) pb.getObjectParameter(0);
                BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                WritableRaster r = dst.getRaster();
                int bands = src.getRaster().getNumBands();
                for (int y = 0; y < src.getHeight(); y++) {
                    for (int x = 0; x < src.getWidth(); x++) {
                        // Only row 0 of the matrix is read, giving one byte band clamped to 0-255;
                        // JAI gives a band per row.
                        double v = m[0].length > bands ? m[0][bands] : 0;
                        for (int b = 0; b < bands && b < m[0].length; b++) {
                            v += m[0][b] * src.getRaster().getSampleDouble(x, y, b);
                        }
                        r.setSample(x, y, 0, Math.max(0, Math.min(255, (int) Math.round(v))));
                    }
                }
                return new RenderedOp(dst);
            }
            case "histogram": {
                // The ROI and sampling periods (parameters 0 to 2) are ignored, so every pixel is
                // counted.
                int[] numBins = (int[]) pb.getObjectParameter(3);
                double[] low = (double[]) pb.getObjectParameter(4);
                double[] high = (double[]) pb.getObjectParameter(5);
                int bands = src.getRaster().getNumBands();
                Histogram hist = new Histogram(numBins, low, high, bands);
                for (int b = 0; b < bands; b++) {
                    for (int y = 0; y < src.getHeight(); y++) {
                        for (int x = 0; x < src.getWidth(); x++) {
                            hist.count(b, src.getRaster().getSampleDouble(x, y, b));
                        }
                    }
                }
                RenderedOp result = new RenderedOp(src);
                result.properties.put("histogram", hist);
                return result;
            }
            default:
                throw new IllegalArgumentException("Operation " + op + " is not supported");
        }
    }

    /**
     * The "encode" operation: writes the image to the stream in the format.
     */
    public static RenderedOp create(String op, RenderedImage image, Object stream, Object format) {
        if (!"encode".equalsIgnoreCase(op)) {
            throw new IllegalArgumentException("Operation " + op + " is not supported");
        }
        BufferedImage img = PlanarImage.toBufferedImage(image);
        try {
            ImageIO.write(img, String.valueOf(format), (OutputStream) stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new RenderedOp(img);
    }

    private static BufferedImage draw(BufferedImage src, BufferedImage dst, AffineTransform t, Object interpolation) {
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, Interpolation.hint(interpolation));
        g.drawImage(src, t, null);
        g.dispose();
        return dst;
    }
}
