/*
 * Root of an OCR tree: it carries page size, resolution, rotation, mirroring, slope, a transform
 * and the reject character, and accepts only zones as children. Redaction and cropping both walk
 * the tree in postorder and collect chars by their box center, either inside the redacted area or
 * outside the crop rectangle. Each collected char is detached, splitting its word when it sits
 * mid-word, and removeIfNoChildrenRecursively is called on the former parent. Boxes of all
 * non-char units are then recomputed with determineBoxes(true). Cropping always works on a clone
 * and also rescales char boxes and base lines into the crop rectangle.
 */
package daltetec.model.ocr;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

public class OcrPage extends OcrUnit {

    private static final Class[] ALLOWED_CHILDREN_TYPES = new Class[]{OcrZone.class};

    protected int width;
    protected int height;
    protected int dpiX;
    protected int dpiY;
    protected int rotation;
    protected boolean mirrored;
    protected AffineTransform transformation;
    protected double slope;
    /**
     * OcrChar.isRejected compares each char's value against this character.
     */
    protected char rejectChar;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDpiX() {
        return dpiX;
    }

    public void setDpiX(int dpiX) {
        this.dpiX = dpiX;
    }

    public int getDpiY() {
        return dpiY;
    }

    public void setDpiY(int dpiY) {
        this.dpiY = dpiY;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Callers get a copy, so changing it does not alter the stored transform; an unset transform
     * stays null.
     */
    public AffineTransform getTransformation() {
        if (transformation == null) {
            return null;
        }
        return new AffineTransform(transformation);
    }

    /**
     * The given transform is stored as is, without copying.
     */
    public void setTransformation(AffineTransform transformation) {
        this.transformation = transformation;
    }

    public double getSlope() {
        return slope;
    }

    public void setSlope(double slope) {
        this.slope = slope;
    }

    /**
     * The slope is treated as radians, e.g. 0.01 gives about 0.573 degrees.
     */
    public double getSlopeDeg() {
        return Math.toDegrees(slope);
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public char getRejectChar() {
        return rejectChar;
    }

    public void setRejectChar(char rejectChar) {
        this.rejectChar = rejectChar;
    }

    public void determineBoxes(boolean force) {
        // When forced, recompute all boxes except those of chars and the page;
        // otherwise only fill in missing boxes.
        Enumeration enumEl = postorderEnumeration();
        while (enumEl.hasMoreElements()) {
            OcrUnit node = (OcrUnit) enumEl.nextElement();
            if (force) {
                if (!(node instanceof OcrChar) && !(node instanceof OcrPage)) {
                    node.setbBox(node.getEnclosingBox());
                }
            } else if (node.getbBox() == null) {
                node.setbBox(node.getEnclosingBox());
            }
        }
    }

    /**
     * An empty area returns this page untouched. With noOverviewMean the redaction is applied to a
     * clone, which is returned only if some char was removed; otherwise the unchanged original is
     * returned. Without it this page is changed in place and returned either way.
     */
    public OcrPage redact(Area area, AffineTransform transformImgCoordToOcrCoord, boolean noOverviewMean) {

        if (area.isEmpty()) {
            return this;
        }

        // Make a copy if needed
        OcrPage targetPage = noOverviewMean ? (OcrPage) this.clone() : this;

        if (targetPage.applyRedactions(area, transformImgCoordToOcrCoord)) {
            return noOverviewMean ? targetPage : this;
        }

        return this;
    }

    /**
     * The crop is always applied to a clone, which is returned even when no char falls outside the
     * crop area.
     */
    public OcrPage crop(Rectangle2D cropAreaInRel) {

        // Make a copy.
        OcrPage croppedPage = (OcrPage) this.clone();

        croppedPage.applyCrop(cropAreaInRel);
        return croppedPage;
    }

    /**
     * Divides pixel values by the page size, e.g. a 100x50 rectangle at (200, 300) on a 1000x2000
     * page gives (0.2, 0.15, 0.1, 0.025). A zero page width or height yields infinite or NaN
     * values rather than an exception.
     */
    public Rectangle2D convRectPxToRel(Rectangle rectPx) {

        return new Rectangle2D.Double(
                rectPx.x / (double) width,
                rectPx.y / (double) height,
                rectPx.width / (double) width,
                rectPx.height / (double) height);
    }

    private boolean applyRedactions(Area area, AffineTransform transformImgCoordToOcrCoord) {

        // Chars are gathered first and removed only after the enumeration ends, so the tree is not
        // changed while it is being walked.
        List<OcrChar> ocrCharsToRedact = new ArrayList<>();
        // The area is mapped into OCR coordinates once, before the walk, rather than once per
        // char.
        Area areaInOcrCoord = area.createTransformedArea(transformImgCoordToOcrCoord);
        Enumeration iter = postorderEnumeration();
        while (iter.hasMoreElements()) {
            OcrUnit node = (OcrUnit) iter.nextElement();
            // We only consider the center point of the char
            if (node instanceof OcrChar) {
                OcrChar ocrChar = (OcrChar) node;
                Point2D.Double charCenterInRel = new Point2D.Double(ocrChar.bBox.getCenterX(), ocrChar.bBox.getCenterY());
                // The center is tested against the area mapped into OCR coordinates.
                if (areaInOcrCoord.contains(charCenterInRel)) {
                    ocrCharsToRedact.add(ocrChar);
                }
            }
        }
        boolean redactionsFound = ocrCharsToRedact.size() > 0;
        // If no chars are to be redacted than leave.
        if (redactionsFound) {
            // Redact the ocrChars
            for (OcrChar ocrCharToRedact : ocrCharsToRedact) {
                OcrUnit ocrWord = (OcrUnit) ocrCharToRedact.getParent();
                TreeNode nextOcrChar = ocrWord.getChildAfter(ocrCharToRedact);
                TreeNode prevOcrChar = ocrWord.getChildBefore(ocrCharToRedact);
                // A word is split only when the char has neighbours on both sides; e.g. redacting
                // 'c' in "abcde" moves "de" into a new word, then removes 'c', leaving "ab" and
                // "de". A first or last char is simply removed.
                if (ocrWord instanceof OcrWord && prevOcrChar != null && nextOcrChar != null) {
                    // Move the chars following this one into a word of their own.
                    ((OcrWord) ocrWord).splitAfter(ocrCharToRedact);
                }
                // Remove this redacted ocrChar
                ocrWord.remove(ocrCharToRedact);
                // Called after the removal so that a parent left without children can be pruned.
                ocrWord.removeIfNoChildrenRecursively();
            }
            // OCR data has changed, so determine the new boxes.
            determineBoxes(true);
        }
        return redactionsFound;
    }

    private void applyCrop(Rectangle2D cropAreaInRel) {

        List<OcrChar> ocrCharsToRemove = new ArrayList<>();
        Enumeration iter = postorderEnumeration();
        while (iter.hasMoreElements()) {
            OcrUnit node = (OcrUnit) iter.nextElement();
            // We only consider the center point of the char
            if (node instanceof OcrChar) {
                OcrChar ocrChar = (OcrChar) node;
                Point2D.Double charCenterInRel = new Point2D.Double(ocrChar.bBox.getCenterX(), ocrChar.bBox.getCenterY());
                // Rectangle2D.contains includes the left and top edges but excludes the right and
                // bottom ones, so a center exactly on the right or bottom edge is cropped away.
                if (!cropAreaInRel.contains(charCenterInRel)) {
                    ocrCharsToRemove.add(ocrChar);
                }
            }
        }
        boolean ocrCharsRemovedDueToCrop = ocrCharsToRemove.size() > 0;
        if (ocrCharsRemovedDueToCrop) {
            // Remove the ocrChar
            for (OcrChar ocrChar : ocrCharsToRemove) {
                OcrUnit ocrWord = (OcrUnit) ocrChar.getParent();
                TreeNode nextOcrChar = ocrWord.getChildAfter(ocrChar);
                TreeNode prevOcrChar = ocrWord.getChildBefore(ocrChar);
                if (ocrWord instanceof OcrWord && prevOcrChar != null && nextOcrChar != null) {
                    // Move the chars following this one into a word of their own.
                    ((OcrWord) ocrWord).splitAfter(ocrChar);
                }
                // Remove this ocrChar
                ocrWord.remove(ocrChar);
                ocrWord.removeIfNoChildrenRecursively();
            }
        }
        // Now adjust the remaining ocrChars to the new crop dimensions.
        adjustToCrop(cropAreaInRel);
    }

    private void adjustToCrop(Rectangle2D cropAreaInRel) {

        // Determine the new image dimensions.
        int newWidth = (int) (width * cropAreaInRel.getWidth());
        int newHeight = (int) (height * cropAreaInRel.getHeight());

        // Adjust every char to a relative shift that matches the crop
        double cropOffsetX = cropAreaInRel.getMinX();
        double cropOffsetY = cropAreaInRel.getMinY();
        Enumeration iter = postorderEnumeration();
        while (iter.hasMoreElements()) {
            OcrUnit node = (OcrUnit) iter.nextElement();
            // Shift and scale the char box to the cropped area.
            if (node instanceof OcrChar) {
                OcrChar ocrChar = (OcrChar) node;
                Rectangle2D.Double bBoxRel = ocrChar.getbBox();
                // Example: with a crop starting at x 0.25 and 0.5 wide, a char at x 0.5 and 0.05
                // wide becomes x 0.5 and 0.1 wide.
                double adjRelX = (bBoxRel.x - cropOffsetX) / cropAreaInRel.getWidth();
                double adjRelY = (bBoxRel.y - cropOffsetY) / cropAreaInRel.getHeight();
                double adjRelWidth = bBoxRel.width / cropAreaInRel.getWidth();
                double adjRelHeight = bBoxRel.height / cropAreaInRel.getHeight();
                ocrChar.setbBox(new Rectangle2D.Double(adjRelX, adjRelY, adjRelWidth, adjRelHeight));
            }
            // Base lines are adjusted on every unit that has one, not only on chars, and only
            // along Y.
            if (node.baseLine != null) {
                node.baseLine = (node.baseLine - cropOffsetY) / cropAreaInRel.getHeight();
            }
        }
        // Update width and height of a page.
        this.width = newWidth;
        this.height = newHeight;
        // OCR data has changed, so determine the new boxes.
        determineBoxes(true);
    }

    @Override
    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }
}
