/*
 * Holds the geometry and text attributes of one page annotation, which subclasses turn into a
 * display node through createNode. The copy constructor lets subclasses duplicate every property.
 * toAbsolute and toRelative switch the position and size between page fractions and pixels in
 * place, and getBoundingBox reads them in whichever unit they are in at that moment.
 * fromPropertiesMap and toPropertiesMap store the same fourteen fields under the keys named by the
 * *_PROPERTY_NAME constants, so a map written by one can be read back by the other.
 */
package scanclient.model.annotations;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import scanclient.model.AbstractUuidEntity;

/**
 * Base of the annotations drawn on a page: position and size (relative to the page), rotation
 * (degrees about the center), stacking order, a name, a comment and a display text with its font,
 * color and alignment.
 */
public abstract class Annotation extends AbstractUuidEntity {

    /** The name that makes a rectangle a redaction. */
    public static String REDACTION = "Redaction";
    /** The color a redaction is filled and outlined with (black). */
    public static int REDACTION_COLOR = 0x000000;

    private String name;
    private String description;
    private String comment;
    private String displayText;
    private String font;
    private int textColor;
    private int horizontalTextAlignment;
    private int verticalTextAlignment;
    /**
     * Nothing records whether x, y, width and height are fractions or pixels. The caller has to
     * know which of toAbsolute or toRelative ran last.
     */
    private double x;
    private double y;
    private double width;
    private double height;
    private double rotation;
    private int zOrder;

    public Annotation() {
    }

    /**
     * Copies the fourteen property fields one by one. The AbstractUuidEntity part is built by its
     * own no-arg constructor, which Java calls here implicitly.
     */
    protected Annotation(Annotation other) {
        name = other.name;
        description = other.description;
        comment = other.comment;
        displayText = other.displayText;
        font = other.font;
        textColor = other.textColor;
        horizontalTextAlignment = other.horizontalTextAlignment;
        verticalTextAlignment = other.verticalTextAlignment;
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        rotation = other.rotation;
        zOrder = other.zOrder;
    }

    /**
     * Makes the node that shows the annotation, by the factory's method for its type.
     */
    public abstract Object createNode(IAnnotationNodeFactory factory);

    /**
     * The base answer is false. Because the method is not final, a subclass can return true.
     */
    public boolean isRedaction() {
        return false;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public String getDisplayText() { return displayText; }
    public void setDisplayText(String displayText) { this.displayText = displayText; }

    public String getFont() { return font; }
    public void setFont(String font) { this.font = font; }

    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }

    public int getHorizontalTextAlignment() { return horizontalTextAlignment; }
    public void setHorizontalTextAlignment(int a) { this.horizontalTextAlignment = a; }

    public int getVerticalTextAlignment() { return verticalTextAlignment; }
    public void setVerticalTextAlignment(int a) { this.verticalTextAlignment = a; }

    public double getX() { return x; }
    public double getY() { return y; }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getWidth() { return width; }
    public double getHeight() { return height; }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getRotation() { return rotation; }
    public void setRotation(double rotation) { this.rotation = rotation; }

    public int getZOrder() { return zOrder; }
    public void setZOrder(int zOrder) { this.zOrder = zOrder; }

    /** Turns the position and size from fractions of a width x height page into pixels. */
    public void toAbsolute(double width, double height) {
        // The position and size are scaled in place. For example, x = 0.25 on a page 800 wide
        // becomes 200. A second call scales again, giving 160000.
        x *= width;
        y *= height;
        this.width *= width;
        this.height *= height;
    }

    /** Turns the position and size from pixels into fractions of a width x height page. */
    public void toRelative(double width, double height) {
        // This is the inverse of toAbsolute and follows the same double arithmetic. A page size of
        // 0 yields Infinity or NaN rather than an exception.
        x /= width;
        y /= height;
        this.width /= width;
        this.height /= height;
    }

    /**
     * The bounds of the annotation turned by its rotation about its center.
     */
    public Rectangle2D getBoundingBox() {
        Rectangle2D r = new Rectangle2D.Double(x, y, width, height);
        // An unrotated annotation's bounds are just its own rectangle, so the transform is
        // skipped.
        if (rotation == 0) {
            return r;
        }
        // The bounds are rotated about the centre and then enclosed in an axis-aligned box. For
        // example, x=0, y=0, 100x50 turned 90 degrees about (50,25) gives x=25, y=-25, width 50,
        // height 100.
        return AffineTransform.getRotateInstance(Math.toRadians(rotation), r.getCenterX(), r.getCenterY())
                .createTransformedShape(r).getBounds2D();
    }

    // Properties persistence

    public static String NAME_PROPERTY_NAME = "name",
                         DESCRIPTION_PROPERTY_NAME = "description",
                         COMMENT_PROPERTY_NAME = "comment",
                         DISPLAY_TEXT_PROPERTY_NAME = "displayText",
                         FONT_PROPERTY_NAME = "font",
                         TEXT_COLOR_PROPERTY_NAME = "textColor",
                         HORIZ_TEXT_ALIGN_PROPERTY_NAME = "horizTextAlign",
                         VERT_TEXT_ALIGN_PROPERTY_NAME = "vertTextAlign",
                         X_PROPERTY_NAME = "x",
                         Y_PROPERTY_NAME = "y",
                         WIDTH_PROPERTY_NAME = "width",
                         HEIGHT_PROPERTY_NAME = "height",
                         ROTATION_PROPERTY_NAME = "rotation",
                         Z_ORDER_PROPERTY_NAME = "zOrder";

    /**
     * Numbers may be of any Number class; a missing number is 0, a missing text null.
     */
    protected void fromPropertiesMap(HashMap map) {
        // A missing key gives null. A value that is present but not a String throws
        // ClassCastException.
        name = (String) map.get(NAME_PROPERTY_NAME);
        description = (String) map.get(DESCRIPTION_PROPERTY_NAME);
        comment = (String) map.get(COMMENT_PROPERTY_NAME);
        displayText = (String) map.get(DISPLAY_TEXT_PROPERTY_NAME);
        font = (String) map.get(FONT_PROPERTY_NAME);
        // Through num, a value that is not a Number, such as the text "5", reads as 0 just like a
        // missing one. intValue truncates, so a Double of 2.7 gives 2.
        textColor = num(map, TEXT_COLOR_PROPERTY_NAME).intValue();
        horizontalTextAlignment = num(map, HORIZ_TEXT_ALIGN_PROPERTY_NAME).intValue();
        verticalTextAlignment = num(map, VERT_TEXT_ALIGN_PROPERTY_NAME).intValue();
        x = num(map, X_PROPERTY_NAME).doubleValue();
        y = num(map, Y_PROPERTY_NAME).doubleValue();
        width = num(map, WIDTH_PROPERTY_NAME).doubleValue();
        height = num(map, HEIGHT_PROPERTY_NAME).doubleValue();
        rotation = num(map, ROTATION_PROPERTY_NAME).doubleValue();
        zOrder = num(map, Z_ORDER_PROPERTY_NAME).intValue();
    }

    /**
     * This lets numbers written as Integer, Long or Double by any writer be read. The caller picks
     * intValue or doubleValue for each field.
     */
    private static Number num(HashMap map, String key) {
        Object v = map.get(key);
        // The literal 0 is autoboxed to an Integer, so callers can always call intValue or
        // doubleValue on the result.
        return v instanceof Number ? (Number) v : 0;
    }

    /**
     * Keys already in the map are overwritten. Null strings are stored as null values, and
     * fromPropertiesMap reads them back as null. The ints go in as Integer and the doubles as
     * Double.
     */
    protected void toPropertiesMap(HashMap map) {
        map.put(NAME_PROPERTY_NAME, name);
        map.put(DESCRIPTION_PROPERTY_NAME, description);
        map.put(COMMENT_PROPERTY_NAME, comment);
        map.put(DISPLAY_TEXT_PROPERTY_NAME, displayText);
        map.put(FONT_PROPERTY_NAME, font);
        map.put(TEXT_COLOR_PROPERTY_NAME, textColor);
        map.put(HORIZ_TEXT_ALIGN_PROPERTY_NAME, horizontalTextAlignment);
        map.put(VERT_TEXT_ALIGN_PROPERTY_NAME, verticalTextAlignment);
        map.put(X_PROPERTY_NAME, x);
        map.put(Y_PROPERTY_NAME, y);
        map.put(WIDTH_PROPERTY_NAME, width);
        map.put(HEIGHT_PROPERTY_NAME, height);
        map.put(ROTATION_PROPERTY_NAME, rotation);
        map.put(Z_ORDER_PROPERTY_NAME, zOrder);
    }
}
