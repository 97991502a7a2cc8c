/*
 * Keeps a named rectangle as fractions of the page's width and height, so one zone fits any
 * rendering size of that page. setRect turns pixels into fractions and getRect turns them back.
 * clone and backup give the copy its own rectangle. An unset background color falls back to a
 * default.
 */
package scanclient.model.index;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

/**
 * A named area of a sample page, relative to the page (fractions of its width and height).
 */
public class Zone extends AbstractUuidEntity {

    /** A rectangle relative to the page. */
    public static class RectD extends Rectangle2D.Double {
        public RectD() {
        }

        public RectD(double x, double y, double w, double h) {
            super(x, y, w, h);
        }

        public RectD(Rectangle2D r) {
            super(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }
    }

    protected String name;
    /**
     * Starts as an empty rectangle at 0,0, so getRect returns a zero-size rectangle until a
     * rectangle is set.
     */
    protected RectD rectD = new RectD();
    protected Color backColor;
    protected Color outlineColor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RectD getRectD() {
        return rectD;
    }

    public void setRectD(RectD rectD) {
        this.rectD = rectD;
    }

    /**
     * Sets the zone from a rectangle in pixels of a width x height page.
     */
    public void setRect(Rectangle rect, int width, int height) {
        // Example: a rect at x 50, width 100 on a 200-pixel-wide page gives x 0.25 and width 0.5.
        // Double division by a zero width or height gives infinite or NaN fractions instead of
        // throwing.
        rectD = new RectD((double) rect.x / width, (double) rect.y / height, (double) rect.width / width,
                (double) rect.height / height);
    }

    /**
     * The zone in pixels of a width x height page.
     */
    public Rectangle getRect(int width, int height) {
        // Example: x 0.25 on a 300-pixel-wide page gives 75. Rounding each edge on its own can
        // shift a zone by a pixel between sizes.
        return new Rectangle((int) Math.round(rectD.x * width), (int) Math.round(rectD.y * height),
                (int) Math.round(rectD.width * width), (int) Math.round(rectD.height * height));
    }

    protected Color getDefaultBackColor() {
        return new Color(255, 255, 128);
    }

    public Color getBackColor() {
        // The default is only returned, never stored, so backColor stays null. equalsWithZone
        // therefore treats an unset color as different from one set to the default value.
        return backColor != null ? backColor : getDefaultBackColor();
    }

    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
    }

    @Override
    public Zone clone() {
        Zone z = (Zone) super.clone();
        // Rectangle2D.Double is mutable. The copy gets its own RectD, so moving one zone's
        // rectangle leaves the other unchanged.
        z.rectD = rectD == null ? null : new RectD(rectD);
        return z;
    }

    @Override
    public Zone backup() {
        Zone z = (Zone) super.backup();
        z.rectD = rectD == null ? null : new RectD(rectD);
        return z;
    }

    public boolean equalsWithZone(Zone other) {
        // Compares the rectangles by coordinates through Rectangle2D.equals. The outline color is
        // not compared.
        return other != null && Objects.equals(name, other.name) && Objects.equals(rectD, other.rectD)
                && Objects.equals(backColor, other.backColor);
    }
}
