/*
 * Converts, scales, rotates, measures, watermarks and writes BufferedImages, keeping no mutable
 * state. Color reduction runs through convertColorModeIfRequired, which only lowers bit depth and
 * picks plain gray conversion, a threshold at 128, or Floyd-Steinberg dithering. Resolution
 * travels as image metadata: getDpiFromImageMetadata reads the standard format's pixel sizes in
 * millimetres, setDpiToTIFFImageMetadata and setDpiToImageMetadata write a resolution back, and
 * saveTiff and the file watermark pass metadata to a TIFF writer built directly from the TIFF
 * plug-in classes. Screen-compatible conversions fall back to plain image types when the
 * environment is headless.
 */
package scanclient.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.IndexColorModel;
import java.awt.image.Kernel;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.TIFFField;
import com.sun.media.imageio.plugins.tiff.TIFFTag;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi;

/**
 * Image helpers: conversions between color modes, scaling, TIFF writing with resolution, reading
 * the resolution of image files, and relative/absolute rectangles.
 */
public class ImageUtils {
    private static final Logger logger = Logger.getLogger(ImageUtils.class);

    /**
     * The name of the plug-in-neutral metadata tree; every read and merge here goes through it, so
     * any format whose reader supports the standard format works.
     */
    private static final String STD_FORMAT = "javax_imageio_1.0";

    // ------------------------------------------------------------------ compatible images

    private static GraphicsConfiguration getGraphicsConfiguration() {
        // Headless means there is no screen, so null tells callers to fall back to plain
        // BufferedImage types.
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }

    public static BufferedImage createCompatibleImage(int width, int height, boolean translucent) {
        GraphicsConfiguration gc = getGraphicsConfiguration();
        if (gc == null) {
            // Without a screen, translucent gives TYPE_INT_ARGB and opaque gives TYPE_INT_RGB.
            return new BufferedImage(width, height, translucent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        }
        return gc.createCompatibleImage(width, height, translucent ? Transparency.TRANSLUCENT : Transparency.OPAQUE);
    }

    public static BufferedImage createCompatibleImage(int width, int height, int type) {
        return new BufferedImage(width, height, type);
    }

    /**
     * The image in the screen's format (drawn fastest); null stays null.
     */
    public static BufferedImage toCompatibleImage(BufferedImage image) {
        if (image == null) {
            return null;
        }
        GraphicsConfiguration gc = getGraphicsConfiguration();
        // An image already in the screen's color model, or any image when headless, is returned as
        // it is and not copied, so changes to the result change the input.
        if (gc == null || image.getColorModel().equals(gc.getColorModel())) {
            return image;
        }
        // The copy keeps the source's kind of transparency, so alpha survives the redraw.
        BufferedImage c = gc.createCompatibleImage(image.getWidth(), image.getHeight(), image.getTransparency());
        Graphics2D g = c.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return c;
    }

    /**
     * Like toCompatibleImage, but binary and gray images keep their (compact) type.
     */
    public static BufferedImage toCompatibleImageEx(BufferedImage image) {
        if (image == null || isImageBinary(image) || image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
            return image;
        }
        return toCompatibleImage(image);
    }

    public static BufferedImage copyImage(BufferedImage image) {
        // copyData(null) makes a new raster, so the copy's pixels are independent of the source;
        // the source's properties are not carried over.
        return new BufferedImage(image.getColorModel(), image.copyData(null), image.isAlphaPremultiplied(), null);
    }

    public static BufferedImage toBufferedImage(Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        // Waiting first makes getWidth and getHeight give the real size instead of -1 while
        // loading; Math.max(1, ...) keeps the size valid, since BufferedImage rejects zero or
        // negative edges.
        loadImage(img, null);
        BufferedImage bi = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bi;
    }

    public static BufferedImage toBufferedImage(Icon icon) {
        if (icon instanceof ImageIcon) {
            return toBufferedImage(((ImageIcon) icon).getImage());
        }
        // Icons other than ImageIcon paint themselves, with no component, onto an ARGB canvas of
        // at least 1 x 1.
        BufferedImage bi = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return bi;
    }

    /**
     * Waits until the image is loaded.
     */
    public static void loadImage(Image img, Component observer) {
        // MediaTracker needs a component, so a new Label stands in when no observer is given; an
        // interrupt ends the wait and the thread's interrupt flag is set again so callers can see
        // it.
        MediaTracker mt = new MediaTracker(observer != null ? observer : new java.awt.Label());
        mt.addImage(img, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static ColorModel getColorModel(Image image) {
        // An image that is not a BufferedImage is first drawn into a new ARGB image, so the model
        // reported is that copy's, not the source's.
        return toBufferedImage(image).getColorModel();
    }

    // ------------------------------------------------------------------ color modes

    public static boolean isImageBinary(BufferedImage image) {
        // One bit per pixel counts as binary, whatever colors the palette holds.
        return image.getColorModel().getPixelSize() == 1;
    }

    public static ImageColorMode getImageColorMode(BufferedImage image) {
        if (isImageBinary(image)) {
            return ImageColorMode.BINARY;
        }
        // getNumColorComponents leaves out alpha, so gray with alpha is still GRAY; any other
        // image that is not 1-bit is COLOR.
        if (image.getColorModel().getNumColorComponents() == 1) {
            return ImageColorMode.GRAY;
        }
        return ImageColorMode.COLOR;
    }

    public static BufferedImage convertToGrayScale(BufferedImage image) {
        return convertToGrayScale(image, true);
    }

    /**
     * A gray copy of the image; with normal false the gray values are inverted.
     */
    public static BufferedImage convertToGrayScale(BufferedImage image, boolean normal) {
        // Drawing into TYPE_BYTE_GRAY lets Java2D do the color-to-gray conversion.
        BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = gray.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        if (!normal) {
            // TYPE_BYTE_GRAY stores one byte per pixel, so the buffer is inverted in place: 0
            // becomes 255 and 200 becomes 55.
            byte[] data = ((java.awt.image.DataBufferByte) gray.getRaster().getDataBuffer()).getData();
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (255 - (data[i] & 0xff));
            }
        }
        return gray;
    }

    /**
     * A black and white copy: gray values below the middle become black.
     */
    public static BufferedImage convertToBinary(BufferedImage image) {
        // A gray input is used directly, which saves one copy.
        BufferedImage gray = image.getType() == BufferedImage.TYPE_BYTE_GRAY ? image : convertToGrayScale(image);
        BufferedImage bin = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        Raster src = gray.getRaster();
        java.awt.image.WritableRaster dst = bin.getRaster();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Samples 0 to 127 become 0 (black) and 128 to 255 become 1 (white) in the default
                // two-color palette of TYPE_BYTE_BINARY.
                dst.setSample(x, y, 0, src.getSample(x, y, 0) < 128 ? 0 : 1);
            }
        }
        return bin;
    }

    /**
     * A black and white copy with error diffusion (Floyd-Steinberg).
     */
    public static BufferedImage convertToBinaryDithering(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        BufferedImage gray = image.getType() == BufferedImage.TYPE_BYTE_GRAY ? image : convertToGrayScale(image);
        // Floats hold the diffused error, so working values may leave 0..255 before thresholding;
        // the gray image itself is not changed.
        float[] v = new float[w * h];
        gray.getRaster().getSamples(0, 0, w, h, 0, v);
        BufferedImage bin = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        java.awt.image.WritableRaster dst = bin.getRaster();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float old = v[y * w + x];
                // The same threshold of 128 as convertToBinary; for example old = 100 gives black
                // with err = 100, adding 43.75 to the right neighbour and 18.75, 31.25 and 6.25 to
                // the three pixels below.
                int nv = old < 128 ? 0 : 255;
                dst.setSample(x, y, 0, nv == 0 ? 0 : 1);
                float err = old - nv;
                // The 7, 3, 5 and 1 sixteenths go only to pixels not yet visited, and the bounds
                // checks drop shares that would fall outside the image.
                if (x + 1 < w) v[y * w + x + 1] += err * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) v[(y + 1) * w + x - 1] += err * 3 / 16;
                    v[(y + 1) * w + x] += err * 5 / 16;
                    if (x + 1 < w) v[(y + 1) * w + x + 1] += err / 16;
                }
            }
        }
        return bin;
    }

    public static BufferedImage convertColorModeIfRequired(BufferedImage image, ImageColorMode mode) {
        return convertColorModeIfRequired(image, mode, false);
    }

    /**
     * The image reduced as the mode says (NONE and null: as it is).
     */
    public static BufferedImage convertColorModeIfRequired(BufferedImage image, ColorReduceMode mode) {
        if (image == null || mode == null || mode == ColorReduceMode.NONE) {
            return image;
        }
        // The reduce mode maps the current mode to a target mode and says whether to dither; null
        // or NONE skips all of this.
        return convertColorModeIfRequired(image, mode.afterApplyingOn(getImageColorMode(image)), mode.isBinaryDithering());
    }

    /**
     * The image in the color mode (null: as it is). Only a reduction is done: a gray image is not
     * made color.
     */
    public static BufferedImage convertColorModeIfRequired(BufferedImage image, ImageColorMode mode, boolean dithering) {
        if (image == null || mode == null) {
            return image;
        }
        ImageColorMode current = getImageColorMode(image);
        // Comparing bits per pixel makes this a reduction only: a request at or above the current
        // depth returns the input itself, not a copy.
        if (mode.bpp() >= current.bpp()) {
            return image;
        }
        // Any reduction target other than gray leads to black and white, with or without
        // dithering.
        if (mode == ImageColorMode.GRAY) {
            return convertToGrayScale(image);
        }
        return dithering ? convertToBinaryDithering(image) : convertToBinary(image);
    }

    /**
     * Tints the image with the color, keeping its alpha.
     */
    public static BufferedImage colorize(BufferedImage image, Color color) {
        return colorizeUsingLuma(image, color, 1.0f);
    }

    /** The icon tinted with the color, as {@link #colorize(BufferedImage, Color)}. */
    public static Icon colorize(Icon icon, Color color) {
        return new ImageIcon(colorize(toBufferedImage(icon), color));
    }

    /** The icon colored by its brightness, as {@link #colorizeUsingLuma(BufferedImage, Color, float)}. */
    public static Icon colorizeUsingLuma(Icon icon, Color color, float strength) {
        return new ImageIcon(colorizeUsingLuma(toBufferedImage(icon), color, strength));
    }

    /**
     * Each pixel takes the color scaled by its brightness (luma) and the strength.
     */
    public static BufferedImage colorizeUsingLuma(BufferedImage image, Color color, float strength) {
        BufferedImage r = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                int a = argb >>> 24;
                // Luma uses the weights 0.299, 0.587 and 0.114 on the 0..255 channels, scaled to
                // 0..1.
                float luma = (0.299f * ((argb >> 16) & 0xff) + 0.587f * ((argb >> 8) & 0xff) + 0.114f * (argb & 0xff)) / 255f;
                // With strength 1 the factor is the luma, and with 0 every pixel takes the full
                // color; for example strength 0.5 on a black pixel gives a factor of 0.5, half of
                // each color channel.
                float f = Math.min(1f, (1 - strength) + strength * luma);
                int rr = Math.round(color.getRed() * f), gg = Math.round(color.getGreen() * f), bb = Math.round(color.getBlue() * f);
                // The source alpha is kept, so transparent areas of icons stay transparent.
                r.setRGB(x, y, (a << 24) | (rr << 16) | (gg << 8) | bb);
            }
        }
        return r;
    }

    /**
     * The counts of black (dark) and white (light) pixels: {black, white}.
     */
    public static int[] countBWpixels(BufferedImage image) {
        int black = 0, white = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                // Integer luma with weights that sum to 1000: pure red gives 255 * 299 / 1000 =
                // 76, so it counts as black.
                int lum = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                if (lum < 128) {
                    black++;
                } else {
                    white++;
                }
            }
        }
        return new int[] { black, white };
    }

    /**
     * True when less than thresholdPercent of the pixels are dark.
     */
    public static boolean isBlank(BufferedImage image, float thresholdPercent) {
        int[] bw = countBWpixels(image);
        int total = bw[0] + bw[1];
        // An image with no pixels is blank; for example 3 dark pixels out of 100 with threshold 5
        // gives 3% < 5, so true.
        return total == 0 || 100f * bw[0] / total < thresholdPercent;
    }

    public static BufferedImage blurImage(BufferedImage image) {
        float[] k = new float[9];
        // A 3 x 3 box kernel of ninths averages each pixel with its neighbours; EDGE_NO_OP copies
        // the one-pixel border unblurred, and the result is TYPE_INT_RGB.
        java.util.Arrays.fill(k, 1f / 9f);
        BufferedImage src = image.getType() == BufferedImage.TYPE_INT_RGB ? image : convert(image, BufferedImage.TYPE_INT_RGB);
        return new ConvolveOp(new Kernel(3, 3, k), ConvolveOp.EDGE_NO_OP, null).filter(src, null);
    }

    /**
     * Redraws into the requested type through Java2D, converting the colors on the way.
     */
    private static BufferedImage convert(BufferedImage image, int type) {
        BufferedImage r = new BufferedImage(image.getWidth(), image.getHeight(), type);
        Graphics2D g = r.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return r;
    }

    // ------------------------------------------------------------------ geometry

    /**
     * Scales the image so that its longer edge (or its width, without keepAspectByLongerEdge)
     * is size pixels.
     */
    public static BufferedImage scaleWithAffineTransform(BufferedImage image, int size, boolean byLongerEdge, boolean highQuality) {
        int edge = byLongerEdge ? Math.max(image.getWidth(), image.getHeight()) : image.getWidth();
        // For example 2000 x 1000 with size 500 by the longer edge gives scale 0.25 and 500 x 250;
        // by width, a 1000 x 2000 image with size 500 becomes 500 x 1000 rather than 250 x 500.
        double scale = (double) size / edge;
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        // TYPE_CUSTOM can't be passed to the BufferedImage constructor, and a 1-bit target would
        // lose the interpolated grays, so both scale into TYPE_INT_RGB; any alpha forces
        // TYPE_INT_ARGB.
        int type = image.getType() == BufferedImage.TYPE_CUSTOM || isImageBinary(image) ? BufferedImage.TYPE_INT_RGB : image.getType();
        BufferedImage r = new BufferedImage(w, h, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : type);
        Graphics2D g = r.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, highQuality ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
                : RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // The scale factors come from the rounded target size, so the drawn image fills the target
        // exactly.
        g.drawImage(image, AffineTransform.getScaleInstance((double) w / image.getWidth(), (double) h / image.getHeight()), null);
        g.dispose();
        return r;
    }

    /**
     * A thumbnail of the width.
     */
    public static BufferedImage createThumbnail2(BufferedImage image, int width) {
        return scaleWithAffineTransform(image, width, false, true);
    }

    /**
     * A thumbnail whose longer edge is maxEdge.
     */
    public static BufferedImage createThumbnail(BufferedImage image, float maxEdge) {
        return scaleWithAffineTransform(image, Math.round(maxEdge), true, true);
    }

    /**
     * The edge of a thumbnail of the image that fills the panel.
     */
    public static int getAppropriateThumbnailMaxEdge(int imageWidth, int imageHeight, int panelWidth, int panelHeight) {
        // Without a valid image size, the panel's longer side is used.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return Math.max(panelWidth, panelHeight);
        }
        // The smaller ratio makes the image fit both ways; for example 2000 x 1000 in a 400 x 300
        // panel gives min(0.2, 0.3) = 0.2 and an edge of 400.
        double scale = Math.min((double) panelWidth / imageWidth, (double) panelHeight / imageHeight);
        return (int) Math.ceil(Math.max(imageWidth, imageHeight) * scale);
    }

    /**
     * The size reduced (never enlarged) so that its longer edge is at most maxEdge; 0 is no limit.
     */
    public static Pair<Double, Double> adjustToMaxSize(Pair<Double, Double> size, long maxEdge) {
        double w = size.getA(), h = size.getB();
        double edge = Math.max(w, h);
        // For example 3000 x 1500 with maxEdge 1000 gives scale 1/3 and 1000 x 500; when no change
        // is needed, the same Pair is returned.
        if (maxEdge <= 0 || edge <= maxEdge) {
            return size;
        }
        double scale = maxEdge / edge;
        return new Pair<Double, Double>(w * scale, h * scale);
    }

    /**
     * The factor (at most 1) that brings the image within the maximal resolution and edge size
     * (0: no limit).
     */
    public static float getImageSizeConversionRatio(int width, int height, double dpiX, double dpiY, double maxDpi, int maxEdgeSize) {
        float ratio = 1f;
        double dpi = Math.max(dpiX, dpiY);
        // The higher of the two resolutions decides; for example 600 dpi with maxDpi 300 gives
        // 0.5.
        if (maxDpi > 0 && dpi > maxDpi) {
            ratio = (float) (maxDpi / dpi);
        }
        int edge = Math.max(width, height);
        // The edge test uses the size after the dpi reduction, but it replaces the ratio rather
        // than multiplying it: 3000 x 2000 at ratio 0.5 is 1500 > 1000, so the ratio becomes 1000
        // / 3000 = 0.333.
        if (maxEdgeSize > 0 && edge * ratio > maxEdgeSize) {
            ratio = (float) maxEdgeSize / edge;
        }
        return ratio;
    }

    public static float getImageSizeConversionRatio(int width, int height, double dpiX, double dpiY, ImageImportOptions options) {
        // A limit that is switched off is passed as 0, which the overload treats as no limit.
        return getImageSizeConversionRatio(width, height, dpiX, dpiY, options.isRestrictDpi() ? options.getMaxDpi() : 0,
                options.isRestrictEdgeSize() ? options.getMaxEdgeSize() : 0);
    }

    /**
     * Rotates the image by the angle (degrees, clockwise) about its center, on white.
     */
    public static BufferedImage rotateImage(BufferedImage image, double degrees) {
        double rad = Math.toRadians(degrees);
        int w = image.getWidth(), h = image.getHeight();
        // Binary and custom images are rotated in TYPE_INT_RGB, so bilinear interpolation has room
        // for intermediate colors.
        int type = isImageBinary(image) || image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : image.getType();
        BufferedImage r = new BufferedImage(w, h, type);
        Graphics2D g = r.createGraphics();
        // The canvas keeps the input size, so corners that turn outside are cut off and uncovered
        // areas show the white fill.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.rotate(rad, w / 2.0, h / 2.0);
        g.drawImage(image, 0, 0, null);
        g.dispose();
        // A binary input is thresholded back to 1 bit after rotating in RGB.
        return isImageBinary(image) ? convertToBinary(r) : r;
    }

    /**
     * Turns the rectangle (in place) by the angle about the center of a w x h area.
     */
    public static void rotateRect(Rectangle2D rect, double w, double h, double degrees) {
        AffineTransform t = AffineTransform.getRotateInstance(Math.toRadians(degrees), w / 2, h / 2);
        // The result is the bounding box of the turned shape, so at angles that are not multiples
        // of 90 degrees the rectangle grows to hold the turned corners.
        Rectangle2D r = t.createTransformedShape(rect).getBounds2D();
        rect.setRect(r);
    }

    /**
     * A relative rectangle (fractions of the image) in pixels of a w x h image.
     */
    public static Rectangle toAbsolute(Rectangle2D rel, double w, double h) {
        // For example (0.1, 0.2, 0.5, 0.25) in 1000 x 800 gives (100, 160, 500, 200); each value
        // is rounded on its own, so the right edge may differ by one pixel from the rounded x +
        // width.
        return new Rectangle((int) Math.round(rel.getX() * w), (int) Math.round(rel.getY() * h),
                (int) Math.round(rel.getWidth() * w), (int) Math.round(rel.getHeight() * h));
    }

    /**
     * A rectangle in pixels of a w x h image as fractions of it.
     */
    public static Rectangle2D toRelative(Rectangle2D abs, double w, double h) {
        // The inverse of toAbsolute, apart from its rounding; a w or h of 0 gives infinite or NaN
        // values.
        return new Rectangle2D.Double(abs.getX() / w, abs.getY() / h, abs.getWidth() / w, abs.getHeight() / h);
    }

    /**
     * The size of the image, with 0 resolution.
     */
    public static RenditionInfo getImageSize(BufferedImage image) {
        return new RenditionInfo(image.getWidth(), image.getHeight(), 0, 0);
    }

    /**
     * The size of the image file's first image, read from its header, with 0 resolution.
     */
    public static RenditionInfo getImageSize(File file) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            // createImageInputStream gives null when no stream can be made for the file, and an
            // empty reader list means an unknown format; both end in an IOException.
            java.util.Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                throw new IOException("No image reader for " + file);
            }
            ImageReader reader = readers.next();
            try {
                // Seek-forward-only and ignore-metadata let the reader give the size from the
                // header without decoding pixels.
                reader.setInput(in, true, true);
                return new RenditionInfo(reader.getWidth(0), reader.getHeight(0), 0, 0);
            } finally {
                reader.dispose();
            }
        }
    }

    // ------------------------------------------------------------------ watermark

    /**
     * Writes the lines over the image, diagonally, in half-transparent gray.
     */
    public static void watermark(BufferedImage image, String[] lines) {
        if (lines == null || lines.length == 0) {
            return;
        }
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(128, 128, 128, 128));
        // The font size is a twelfth of the shorter side, at least 12: a 2400 x 3000 page gives
        // 200.
        int size = Math.max(12, Math.min(image.getWidth(), image.getHeight()) / 12);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        // A negative angle about the image center turns the text 30 degrees counterclockwise on
        // screen, so it rises to the right.
        g.rotate(-Math.PI / 6, image.getWidth() / 2.0, image.getHeight() / 2.0);
        for (int i = 0; i < lines.length; i++) {
            int tw = g.getFontMetrics().stringWidth(lines[i]);
            // Lines are spaced 1.5 font sizes apart around the center: three lines at size 200 get
            // offsets of -300, 0 and 300.
            g.drawString(lines[i], (image.getWidth() - tw) / 2, image.getHeight() / 2 + (i - lines.length / 2) * size * 3 / 2);
        }
        g.dispose();
    }

    /**
     * Watermarks the image file (a TIFF, rewritten with its resolution).
     */
    public static void watermark(File file, String[] lines) throws IOException {
        // All pages are read into memory first, because opening the FileOutputStream truncates the
        // file.
        List<IIOImage> pages = readImages(file);
        TIFFImageWriter writer = newTiffWriter();
        try (FileOutputStream fos = new FileOutputStream(file);
                ImageOutputStream ios = ImageIO.createImageOutputStream(fos)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (IIOImage iio : pages) {
                BufferedImage img = (BufferedImage) iio.getRenderedImage();
                // These pages are redrawn as TYPE_INT_RGB before the text is drawn, so no page
                // stays binary and every page is written with LZW.
                if (isImageBinary(img) || img.getType() == BufferedImage.TYPE_BYTE_GRAY || img.getType() == BufferedImage.TYPE_CUSTOM) {
                    img = convert(img, BufferedImage.TYPE_INT_RGB);
                }
                watermark(img, lines);
                // Only the resolution is kept from the source metadata; the rest of each page's
                // metadata is replaced by the writer's defaults.
                double[] dpi = getDpiFromImageMetadata(iio.getMetadata());
                TIFFImageMetadata meta = createDefaultTifImageMetadata(img);
                if (dpi != null) {
                    setDpiToTIFFImageMetadata(meta, dpi[0], dpi[1]);
                }
                ImageWriteParam param = writer.getDefaultWriteParam();
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(getDefaultImageCompression(img));
                writer.writeToSequence(new IIOImage(img, null, meta), param);
            }
            // endWriteSequence completes the multi-page TIFF before the streams are closed.
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    private static List<IIOImage> readImages(File file) throws IOException {
        List<IIOImage> pages = new ArrayList<IIOImage>();
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            // The first reader for the format is used; readAll keeps each page's metadata so its
            // resolution can be copied.
            ImageReader reader = ImageIO.getImageReaders(iis).next();
            try {
                reader.setInput(iis);
                // Passing true to getNumImages lets the reader scan the whole file to count the
                // pages.
                int n = reader.getNumImages(true);
                for (int i = 0; i < n; i++) {
                    pages.add(reader.readAll(i, null));
                }
            } finally {
                reader.dispose();
            }
        }
        return pages;
    }

    // ------------------------------------------------------------------ metadata and TIFF

    /**
     * The metadata of the image, or null when it can't be read.
     */
    public static IIOMetadata getImageMetadataSafe(File file, ImageReader reader, int index) {
        // The file only appears in the log message; any failure, checked or not, gives null.
        try {
            return reader.getImageMetadata(index);
        } catch (Exception e) {
            logger.debug("No metadata for " + file, e);
            return null;
        }
    }

    /**
     * The resolution {x, y} in dots per inch from the standard metadata, or null without one.
     */
    public static double[] getDpiFromImageMetadata(IIOMetadata metadata) {
        if (metadata == null || !metadata.isStandardMetadataFormatSupported()) {
            return null;
        }
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(STD_FORMAT);
        // Pixel sizes are in millimetres per pixel; if one value is missing or unparsable, the
        // other one is used for both.
        double x = pixelSize(root, "HorizontalPixelSize"), y = pixelSize(root, "VerticalPixelSize");
        if (x <= 0 && y <= 0) {
            return null;
        }
        if (x <= 0) x = y;
        if (y <= 0) y = x;
        // 25.4 divided by the pixel size gives dots per inch, rounded to two decimals: 0.0847 mm
        // gives 299.88.
        return new double[] { Math.round(25.4 / x * 100) / 100.0, Math.round(25.4 / y * 100) / 100.0 };
    }

    private static double pixelSize(IIOMetadataNode root, String name) {
        NodeList l = root.getElementsByTagName(name);
        if (l.getLength() == 0) {
            return 0;
        }
        try {
            return Double.parseDouble(((IIOMetadataNode) l.item(0)).getAttribute("value"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getNumChannelsFromImageMetadata(IIOMetadata metadata) {
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(STD_FORMAT);
        NodeList l = root.getElementsByTagName("NumChannels");
        // 0 when the node is missing; a malformed value throws NumberFormatException.
        return l.getLength() == 0 ? 0 : Integer.parseInt(((IIOMetadataNode) l.item(0)).getAttribute("value"));
    }

    /**
     * The bits of each sample (channel).
     */
    public static int[] getBitsPerSampleFromImageMetadata(IIOMetadata metadata) {
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(STD_FORMAT);
        NodeList l = root.getElementsByTagName("BitsPerSample");
        if (l.getLength() == 0) {
            return new int[0];
        }
        // The value lists one number per channel, separated by spaces: "8 8 8" gives {8, 8, 8}.
        String[] parts = ((IIOMetadataNode) l.item(0)).getAttribute("value").trim().split("\\s+");
        int[] bits = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bits[i] = Integer.parseInt(parts[i]);
        }
        return bits;
    }

    /**
     * The size and resolution of each image in the file.
     */
    public static List<RenditionInfo> getRenditionSizes(File file) throws IOException {
        List<RenditionInfo> result = new ArrayList<RenditionInfo>();
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            ImageReader reader = ImageIO.getImageReaders(iis).next();
            try {
                reader.setInput(iis);
                int n = reader.getNumImages(true);
                for (int i = 0; i < n; i++) {
                    int w = reader.getWidth(i), h = reader.getHeight(i);
                    double[] dpi = getDpiFromImageMetadata(getImageMetadataSafe(file, reader, i));
                    // With a resolution, the last two values are the size in inches: 2480 px at
                    // 300 dpi gives 8.27; without one they are 0.
                    result.add(dpi == null ? new RenditionInfo(w, h, 0, 0) : new RenditionInfo(w, h, w / dpi[0], h / dpi[1]));
                }
            } finally {
                reader.dispose();
            }
        }
        return result;
    }

    private static TIFFImageWriter newTiffWriter() {
        return new TIFFImageWriter(new TIFFImageWriterSpi());
    }

    /**
     * The TIFF metadata a writer gives the image by default.
     */
    public static TIFFImageMetadata createDefaultTifImageMetadata(BufferedImage image) {
        TIFFImageWriter w = newTiffWriter();
        // The defaults depend on the image's type through ImageTypeSpecifier, so the metadata
        // matches how the writer will store that image.
        return (TIFFImageMetadata) w.getDefaultImageMetadata(new ImageTypeSpecifier(image), w.getDefaultWriteParam());
    }

    /**
     * Sets the resolution (dots per inch) in TIFF metadata.
     */
    public static void setDpiToTIFFImageMetadata(TIFFImageMetadata metadata, double dpiX, double dpiY) {
        BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();
        // Each resolution is a rational with denominator 100, which keeps two decimals: 300 dpi
        // becomes 30000/100 and 72.5 becomes 7250/100; the unit is set to inch.
        metadata.getRootIFD().addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1,
                new long[][] { { Math.round(dpiX * 100), 100 } }));
        metadata.getRootIFD().addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1,
                new long[][] { { Math.round(dpiY * 100), 100 } }));
        metadata.getRootIFD().addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT), TIFFTag.TIFF_SHORT, 1,
                new char[] { (char) BaselineTIFFTagSet.RESOLUTION_UNIT_INCH }));
    }

    /**
     * Sets the resolution in the image's metadata: TIFF metadata directly, any other through the
     * standard format. Gives the metadata (new TIFF metadata when null was given).
     */
    @SuppressWarnings("unchecked")
    public static <M extends IIOMetadata> M setDpiToImageMetadata(BufferedImage image, M metadata, double dpiX, double dpiY) {
        if (metadata == null) {
            // With no metadata, new TIFF metadata is made, so the returned object may be a
            // different instance from the argument.
            metadata = (M) createDefaultTifImageMetadata(image);
        }
        if (metadata instanceof TIFFImageMetadata) {
            setDpiToTIFFImageMetadata((TIFFImageMetadata) metadata, dpiX, dpiY);
            return metadata;
        }
        IIOMetadataNode dim = new IIOMetadataNode("Dimension");
        IIOMetadataNode h = new IIOMetadataNode("HorizontalPixelSize");
        // The standard format wants millimetres per pixel: 300 dpi gives 25.4 / 300, about 0.0847.
        h.setAttribute("value", Double.toString(25.4 / dpiX));
        IIOMetadataNode v = new IIOMetadataNode("VerticalPixelSize");
        v.setAttribute("value", Double.toString(25.4 / dpiY));
        dim.appendChild(h);
        dim.appendChild(v);
        IIOMetadataNode root = new IIOMetadataNode(STD_FORMAT);
        root.appendChild(dim);
        try {
            // A failed merge is only logged, and the metadata is returned without the new
            // resolution.
            metadata.mergeTree(STD_FORMAT, root);
        } catch (Exception e) {
            logger.warn("Cannot set the resolution in the image metadata", e);
        }
        return metadata;
    }

    /**
     * The TIFF compression that suits the image: CCITT T.6 for black and white, else LZW.
     */
    public static String getDefaultImageCompression(BufferedImage image) {
        // CCITT T.6 takes only bilevel images, so any other image gets lossless LZW.
        return isImageBinary(image) ? "CCITT T.6" : "LZW";
    }

    public static void saveTiff(OutputStream os, BufferedImage image, String compression) {
        // Quality 1 matters only for JPEG; null metadata leaves the TIFF fields to the writer's
        // defaults.
        saveTiff(os, image, compression, 1f, null);
    }

    public static void saveTiff(File file, BufferedImage image, String compression, float quality, IIOMetadata metadata) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            saveTiff(fos, image, compression, quality, metadata);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Writes the image as TIFF with the compression (null: the default for the image, "NONE":
     * none) and the metadata (which carries the resolution).
     */
    public static void saveTiff(OutputStream os, BufferedImage image, String compression, float quality, IIOMetadata metadata) {
        TIFFImageWriter writer = newTiffWriter();
        // Only the ImageOutputStream is closed; the caller's OutputStream stays open.
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(os)) {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            String c = compression != null ? compression : getDefaultImageCompression(image);
            // "NONE", in any letter case, leaves the write param's compression settings untouched.
            if (!"NONE".equalsIgnoreCase(c)) {
                // A binary-only compression requested for a non-binary image falls back to LZW.
                if ("CCITT T.6".equals(c) && !isImageBinary(image)) {
                    c = "LZW";
                }
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType(c);
                if ("JPEG".equals(c)) {
                    // Quality is set only for JPEG; the other compressions do not use it.
                    param.setCompressionQuality(quality);
                }
            }
            writer.write(null, new IIOImage(image, null, metadata), param);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            // The writer is disposed even when writing fails.
            writer.dispose();
        }
    }
}
