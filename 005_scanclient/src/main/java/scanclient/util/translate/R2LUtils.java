/*
 * Mirrors images and icons horizontally for right-to-left layouts and tags each mirrored result
 * with a BufferedImage subclass. The tag lets the current orientation be read from the image's
 * type, so asking for the orientation an image already has returns it unchanged.
 * autoFlipComponentImage re-mirrors a component's icon whenever its componentOrientation changes.
 * The other helpers set HTML text alignment and combo-box renderer orientation.
 */
package scanclient.util.translate;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import scanclient.util.ImageUtils;

public class R2LUtils {

    /**
     * Marker type: an instance means the pixels are already mirrored for right-to-left, and only
     * flip creates one.
     */
    public static class BufferedImageFlippedForR2L extends BufferedImage {
        BufferedImageFlippedForR2L(int width, int height, int imageType) {
            super(width, height, imageType);
        }

        static BufferedImageFlippedForR2L createLikeImage(Image orig) {
            // Width and height are read below with a null observer, which yields -1 for an Image
            // whose size is not yet known, so the image is first handed to ImageUtils.loadImage.
            ImageUtils.loadImage(orig, new Label());
            ColorModel cm = ImageUtils.getColorModel(orig);
            // Opaque sources get TYPE_INT_RGB and all others TYPE_INT_ARGB, so the copy keeps any
            // alpha but may differ in type from the source.
            int imageType = cm.getTransparency() == ColorModel.OPAQUE ? BufferedImage.TYPE_INT_RGB
                    : BufferedImage.TYPE_INT_ARGB;
            return new BufferedImageFlippedForR2L(orig.getWidth(null), orig
                    .getHeight(null), imageType);
        }
    }

    public static Icon getIconForOrientation(Icon icon,
            ComponentOrientation orienation) {
        BufferedImage bi = null;
        if (icon instanceof ImageIcon) {
            ImageIcon ii = (ImageIcon) icon;
            // Reusing an already tagged image keeps its flipped state; any other icon goes through
            // ImageUtils.toBufferedImage and counts as left-to-right.
            if (ii.getImage() instanceof BufferedImageFlippedForR2L) {
                bi = (BufferedImage) ii.getImage();
            }
        }
        if (bi == null) {
            bi = ImageUtils.toBufferedImage(icon);
        }
        BufferedImage img = getImageForOrientation(bi, orienation);
        return new ImageIcon(img);
    }

    public static BufferedImage getImageForOrientation(BufferedImage bi,
            ComponentOrientation orientation) {
        boolean wasFlipped = bi instanceof BufferedImageFlippedForR2L;

        // already in the requested orientation
        if (orientation == ComponentOrientation.LEFT_TO_RIGHT && !wasFlipped) {
            return bi;
        }
        // Any orientation other than these two, such as UNKNOWN, falls through to flip with isR2L
        // false.
        if (orientation == ComponentOrientation.RIGHT_TO_LEFT && wasFlipped) {
            return bi;
        }

        return flip(bi, orientation == ComponentOrientation.RIGHT_TO_LEFT);

    }

    // mirrors the image horizontally; R2L results are marked as flipped
    private static BufferedImage flip(BufferedImage bi, boolean isR2L) {

        BufferedImage img;
        if (isR2L) {
            img = BufferedImageFlippedForR2L.createLikeImage(bi);
        } else {
            // Flipping back yields a plain BufferedImage, which drops the tag; mirroring twice
            // restores the original pixel layout.
            img = new BufferedImage(bi.getWidth(), bi.getHeight(), bi.getType());

        }

        // Scaling by -1 and then shifting by the width sends x to width - x: with a width of 100,
        // pixel column 0 lands in column 99 and column 99 in column 0.
        AffineTransform tx = AffineTransform.getTranslateInstance(
                bi.getWidth(), 0);
        tx.concatenate(AffineTransform.getScaleInstance(-1, 1));

        Graphics2D g = img.createGraphics();
        g.setTransform(tx);

        g.drawImage(bi, 0, 0, null);
        g.dispose();
        return img;
    }

    public static void autoFlipComponentImage(final JComponent comp) {
        Class<? extends JComponent> cls = comp.getClass();
        Method m_getIcon;
        try {
            // If the class lacks a public getIcon() or setIcon(Icon), the exception is swallowed
            // and no listener is added.
            m_getIcon = cls.getMethod("getIcon");
            final Method getIcon = m_getIcon;
            final Method setIcon = cls.getMethod("setIcon",
                    Icon.class);
            PropertyChangeListener pcl = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    try {
                        Icon origIcon = (Icon) getIcon.invoke(comp);
                        Icon icon = getIconForOrientation(origIcon, comp
                                .getComponentOrientation());
                        setIcon.invoke(comp, icon);
                    } catch (Exception e) {
                    }
                }
            };
            // Fires only for componentOrientation changes, so the current icon stays as it is
            // until the orientation next changes; failures inside the listener are ignored.
            comp.addPropertyChangeListener("componentOrientation", pcl);

        } catch (Exception e) {
        }
    }

    /**
     * Matches the whole text, optionally padded with whitespace, as <html>body</html> or
     * <html><div align="...">body</div></html>; group 2 is the body, so "<html>Hi</html>" gives
     * "Hi".
     */
    static Pattern aadP = Pattern
            .compile("\\s*<html>(<div align=\"(?:.*?)\">)?(.*?)(</div>)?</html>\\s*");

    public static String setAlignDiv(String text,
            ComponentOrientation componentOrientation) {
        Matcher matcher = aadP.matcher(text);
        // Text that is not wrapped in html tags is returned unchanged.
        if (!matcher.matches())
            return text;
        String align = "left";
        if (componentOrientation == ComponentOrientation.RIGHT_TO_LEFT)
            align = "right";
        // Rebuilds the wrapper with exactly one div, replacing any old alignment and dropping the
        // surrounding whitespace.
        text = String.format("<html><div align=\"%s\">%s</div></html>", align,
                matcher.group(2));
        return text;
    }

    public static void fixR2LComponentOrientationIssues(Component comp,
            ComponentOrientation orientation) {
        // Only combo boxes whose renderer is a BasicComboBoxRenderer are changed; any other
        // component is left as it is.
        if (comp instanceof JComboBox) {
            JComboBox jcb = (JComboBox) comp;
            if (jcb.getRenderer() instanceof BasicComboBoxRenderer) {
                ((BasicComboBoxRenderer) jcb.getRenderer())
                        .applyComponentOrientation(orientation);
            }
        }
    }
}
