/*
 * Abstract base for nodes in an OCR result tree: pages, zones, paragraphs, lines, words and
 * characters, built on a tree-node base class. Each subclass lists which exact classes it accepts
 * as direct children, and add, insert and setParent all enforce that list. Navigation goes upward
 * to the nearest ancestor of a class, or downward to the shallowest nodes of a class. Text is
 * assembled by recursive concatenation. Font type, point size, baseline and language fall back to
 * ancestors when unset, and determineTextAttrs aggregates them bottom-up. Bounding boxes are
 * stored relative to the page, so the converters that take points or twips need an OcrPage
 * ancestor already attached.
 */
package daltetec.model.ocr;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import scanclient.model.WNodeBase;

public abstract class OcrUnit extends WNodeBase implements Serializable {

    private static final org.apache.log4j.Logger LOG = org.apache.log4j.LogManager.getLogger(OcrUnit.class);

    public enum TextDirection {

        Normal, Vertical, LeftRotated, RightTotated
    };

    public enum FontType {

        Serif, SansSerif, Monospaced, Unknown
    };

    /**
     * Null means inherited: getEffectiveLanguage walks up the parents until it finds a set value.
     */
    protected Integer language;

    /**
     * Kept as a primitive, so a unit always has a confidence, 0.0 unless it is set.
     */
    protected double confidence;

    /**
     * baseline of text as fraction of image height
     */
    protected Double baseLine;

    /**
     * size of text in base points
     */
    protected Float pointSize;

    /**
     * Null means inherited via getEffectiveFontType; determineTextAttrs sets it only when every
     * child agrees on one known type.
     */
    protected FontType fontType;

    protected Boolean italic;
    protected Boolean bold;
    protected Boolean underline;
    protected Boolean strikethrough;
    protected Boolean smallcaps;

    /**
     * Stored only; nothing in this class reads it.
     */
    protected TextDirection direction;

    /**
     * bounding box in relative coordinates, e.g., X-coordinate 0.25 =
     * 1/4 of page width, ...
     */
    protected Rectangle2D.Double bBox;

    /**
     * Recursive: each child's text is followed by that child's own separator, which is empty
     * unless overridden. A node with no children is the base case and yields "".
     */
    public String getAsString() {
        if (getChildCount() == 0) {
            return "";
        }
        OcrUnit firstChild = (OcrUnit) getFirstChild();
        if (firstChild == null) {
            return "";
        }
        StringBuilder retVal = new StringBuilder();
        // The separator is appended after every child, including the last, so the result can end
        // with a separator.
        for (OcrUnit child : (List<OcrUnit>) getChildren()) {
            retVal.append(child.getAsString());
            retVal.append(child.getAsStringSeparator());
        }
        return retVal.toString();
    }

    protected String getAsStringSeparator() {
        return "";
    }

    /**
     * Walks breadth-first starting from this node itself and keeps nodes whose exact class equals
     * childClass. Subclasses do not match. Once the first match fixes a tree level, the walk stops
     * at the first node that is deeper. Only matches from that shallowest level are returned. If
     * this node is itself of childClass, the result is just [this].
     */
    protected <T> List<T> getChildrenOfClass(Class<T> childClass) {
        List<T> retVal = new ArrayList<T>();
        int levelOfEncountered = -1;
        Enumeration<TreeNode> msd = breadthFirstEnumeration();
        while (msd.hasMoreElements()) {
            OcrUnit childCandidate = (OcrUnit) msd.nextElement();
            // Breadth-first order visits all nodes of one level before any deeper one, so the
            // first deeper node ends the search.
            if (levelOfEncountered >= 0 && childCandidate.getLevel() > levelOfEncountered) {
                return retVal;
            }
            if (!childClass.equals(childCandidate.getClass())) {
                continue;
            }
            retVal.add((T) childCandidate);
            if (levelOfEncountered != -1) {
                continue;
            }
            levelOfEncountered = childCandidate.getLevel();
        }
        return retVal;
    }

    public List<OcrZone> getZones() {
        return getChildrenOfClass(OcrZone.class);
    }

    public List<OcrParagraph> getParagraphs() {
        return getChildrenOfClass(OcrParagraph.class);
    }

    public List<OcrLine> getLines() {
        return getChildrenOfClass(OcrLine.class);
    }

    public List<OcrWord> getWords() {
        return getChildrenOfClass(OcrWord.class);
    }

    public List<OcrChar> getChars() {
        return getChildrenOfClass(OcrChar.class);
    }

    /**
     * Follows only the first child at each level, so it assumes every branch has the same type
     * layering. A match further along in a later sibling is not seen.
     */
    protected <T> boolean hasChildOfClass(Class<T> childClass) {
        // descend along the chain of first children
        OcrUnit childCandidate = this;
        while ((childCandidate = (OcrUnit) childCandidate.getFirstChild()) != null) {
            if (childClass.equals(childCandidate.getClass())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasZones() {
        return hasChildOfClass(OcrZone.class);
    }

    public boolean hasParagraphs() {
        return hasChildOfClass(OcrParagraph.class);
    }

    public boolean hasLines() {
        return hasChildOfClass(OcrLine.class);
    }

    public boolean hasWords() {
        return hasChildOfClass(OcrWord.class);
    }

    public boolean hasChars() {
        return this.hasChildOfClass(OcrChar.class);
    }

    /**
     * Checked with exact class equality, so each allowed subclass has to be listed on its own.
     */
    protected abstract Class[] getAllowedChildrenTypes();

    protected void assertValidChildType(MutableTreeNode child) {
        if (child == null) {
            throw new NullPointerException("child cannot be null");
        }
        Class childClass = child.getClass();
        boolean found = false;
        for (Class allowedType : getAllowedChildrenTypes()) {
            if (allowedType.equals(childClass)) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new RuntimeException(String.format("cannot add OcrUnit of type %s as "
                    + "a direct child to an OcrUnit of type %s",
                    childClass.getSimpleName(), getClass().getSimpleName()));
        }
    }

    /**
     * Prunes upward: an empty node detaches itself from its parent, then the parent checks itself.
     * This stops at the first ancestor that still has children, or at the root, which is never
     * removed.
     */
    public void removeIfNoChildrenRecursively() {
        if (getChildCount() == 0) {
            OcrUnit ppt = (OcrUnit) getParent();
            if (ppt != null) {
                ppt.remove(this);
                ppt.removeIfNoChildrenRecursively();
            }
        }
    }

    /**
     * Returns this node if it is already of the class. Otherwise it returns the nearest ancestor
     * of exactly that class, or null when the walk runs off the root, because casting null gives
     * null.
     */
    public <P extends OcrUnit> P getParentOfClass(Class<P> parentClass) {
        if (this.getClass().equals(parentClass)) {
            return parentClass.cast(this);
        }
        TreeNode foundParent = getParent();
        while (foundParent != null) {
            if (foundParent.getClass().equals(parentClass)) {
                break;
            }
            foundParent = foundParent.getParent();
        }
        return parentClass.cast(foundParent);
    }

    /**
     * Descends along the first children only, returning the first exact match, or null when a node
     * with no children is reached.
     */
    public <P extends OcrUnit> P getFirstChildOfClass(Class<P> parentClass) {
        if (getChildCount() == 0) {
            return null;
        }
        OcrUnit firstChild = (OcrUnit) getChildAt(0);
        if (firstChild == null) {
            return null;
        }
        if (firstChild.getClass().equals(parentClass)) {
            return (P) firstChild;
        }
        return firstChild.getFirstChildOfClass(parentClass);
    }

    public OcrPage getPage() {
        return getParentOfClass(OcrPage.class);
    }

    public OcrZone getZone() {
        return getParentOfClass(OcrZone.class);
    }

    public OcrParagraph getParagraph() {
        return getParentOfClass(OcrParagraph.class);
    }

    public OcrLine getLine() {
        return getParentOfClass(OcrLine.class);
    }

    public OcrWord getWord() {
        return getParentOfClass(OcrWord.class);
    }

    /**
     * Together with setParent and add, this checks the child type from both sides, so a wrong
     * child is rejected whichever method attaches it.
     */
    @Override
    public void insert(MutableTreeNode newChild, int childIndex) {
        assertValidChildType(newChild);
        super.insert(newChild, childIndex);
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        // A null parent means the node is being detached, which is always allowed.
        if (newParent != null) {
            if (!(newParent instanceof OcrUnit)) {
                throw new RuntimeException(String.format("newParent (%s) is not an OcrUnit instance",
                        newParent.getClass().getSimpleName()));
            }
            OcrUnit newParentUnit = (OcrUnit) newParent;
            newParentUnit.assertValidChildType(this);
        }
        super.setParent(newParent);
    }

    @Override
    public void setParentX(MutableTreeNode newParent) {
        setParent(newParent);
    }

    @Override
    public void add(MutableTreeNode newChild) {
        assertValidChildType(newChild);
        super.add(newChild);
    }

    public void setbBox(Rectangle2D.Double bBox) {
        this.bBox = bBox;
    }

    /**
     * Expects a pixel rectangle given as origin plus width and height, unlike the point and twip
     * setters, which take right and bottom edges.
     */
    public void setbBoxPx(double pageWidthPx, double pageHeightPx, double x, double y, double w, double h) {
        bBox = convPx2Rel(pageWidthPx, pageHeightPx, x, y, w, h);
    }

    public void setbBoxPt(double left, double top, double right, double bottom) {
        bBox = convPt2Rel(left, top, right, bottom);
    }

    public void setbBoxTw(double left, double top, double right, double bottom) {
        bBox = convTw2Rel(left, top, right, bottom);
    }

    public Rectangle2D.Double getbBox() {
        return bBox;
    }

    /**
     * Scales the relative box by the page's pixel size. For example, x = 0.25 on a page 2000 wide
     * gives x = 500. A missing box gives null, but a missing page ancestor throws.
     */
    public Rectangle2D.Double getbBoxAbs() {
        if (bBox == null) {
            return null;
        }
        OcrPage parentPage = getPage();
        if (parentPage == null) {
            throw new RuntimeException("No page parent found");
        }
        long pageWidth = parentPage.getWidth();
        long pageHeight = parentPage.getHeight();

        return new Rectangle2D.Double(
                this.bBox.x * pageWidth, this.bBox.y * pageHeight,
                this.bBox.width * pageWidth, this.bBox.height * pageHeight);
    }

    /**
     * The baseline is stored as a fraction of the image height. For example, 600 on a 2400-high
     * image stores 0.25.
     */
    public void setBaseLine(double baseLine, double imageHeight) {
        this.baseLine = baseLine / imageHeight;
    }

    public void digestText() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The instanceof checks run in a fixed order, so a class that extends more than one of these
     * types gets the first match. Any other unit gets pink.
     */
    public Color getMarkColor() {
        if (this instanceof OcrZone) {
            return Color.RED;
        }
        if (this instanceof OcrParagraph) {
            return Color.GREEN;
        }
        if (this instanceof OcrLine) {
            return Color.MAGENTA;
        }
        if (this instanceof OcrWord) {
            return Color.ORANGE;
        }
        if (this instanceof OcrChar) {
            return Color.YELLOW;
        }
        return Color.PINK;
    }

    /**
     * Stroke width shrinks with depth in the tree, from zone down to character, with 0.1 for any
     * other unit.
     */
    public float getMarkWidth() {
        if (this instanceof OcrZone) {
            return 0.8f;
        }
        if (this instanceof OcrParagraph) {
            return 0.5f;
        }
        if (this instanceof OcrLine) {
            return 0.33f;
        }
        if (this instanceof OcrWord) {
            return 0.2f;
        }
        if (this instanceof OcrChar) {
            return 0.13f;
        }
        return 0.1f;
    }

    /**
     * Takes size and dpi from the page ancestor, so it must only be called once the node is
     * attached under an OcrPage.
     */
    Rectangle2D.Double convPt2Rel(double left, double top, double right, double bottom) {
        OcrPage page = getPage();
        return convPt2Rel(page.getWidth(), page.getDpiX(), page.getHeight(), page.getDpiY(), left, top, right, bottom);
    }

    /**
     * Points are 1/72 inch, so pixels = points * dpi / 72. At 300 dpi, left = 72 pt gives 300 px,
     * which is 0.125 of a 2400 px wide page. Width and height come from the differences between
     * the edges.
     */
    public static Rectangle2D.Double convPt2Rel(double pageWidthPx, double dpiX, double pageHeightPx, double dpiY,
            double left, double top, double right, double bottom) {
        double imageToPtRatioX = 72 / dpiX;
        double imageToPtRatioY = 72 / dpiY;
        double leftPx = left / imageToPtRatioX;
        double topPx = top / imageToPtRatioY;
        double rightPx = right / imageToPtRatioX;
        double bottomPx = bottom / imageToPtRatioY;

        double leftRel = leftPx / pageWidthPx;
        double topRel = topPx / pageHeightPx;
        double rightRel = rightPx / pageWidthPx;
        double bottomRel = bottomPx / pageHeightPx;

        return new Rectangle2D.Double(leftRel, topRel, rightRel - leftRel, bottomRel - topRel);
    }

    Rectangle2D.Double convTw2Rel(double left, double top, double right, double bottom) {
        OcrPage page = getPage();

        return convTw2Rel(page.getWidth(), page.getDpiX(), page.getHeight(), page.getDpiY(), left, top, right, bottom);
    }

    /**
     * The same as the point conversion but with 1440 twips per inch. At 300 dpi, 1440 tw gives 300
     * px.
     */
    public static Rectangle2D.Double convTw2Rel(double pageWidthPx, double dpiX, double pageHeightPx, double dpiY,
            double left, double top, double right, double bottom) {
        double imageToTwRatioX = 1440 / dpiX;
        double imageToTwRatioY = 1440 / dpiY;
        double leftPx = left / imageToTwRatioX;
        double topPx = top / imageToTwRatioY;
        double rightPx = right / imageToTwRatioX;
        double bottomPx = bottom / imageToTwRatioY;

        double leftRel = leftPx / pageWidthPx;
        double topRel = topPx / pageHeightPx;
        double rightRel = rightPx / pageWidthPx;
        double bottomRel = bottomPx / pageHeightPx;

        return new Rectangle2D.Double(leftRel, topRel, rightRel - leftRel, bottomRel - topRel);
    }

    /**
     * The inputs w and h are already sizes, so they are divided directly and become the relative
     * width and height.
     */
    public static Rectangle2D.Double convPx2Rel(double pageWidthPx,  double pageHeightPx,  double x,  double y,  double w,  double h) {


        double leftRel = x / pageWidthPx;
        double topRel = y / pageHeightPx;
        double rightRel = w / pageWidthPx;
        double bottomRel = h / pageHeightPx;

        return new Rectangle2D.Double(leftRel, topRel, rightRel, bottomRel);
    }

    public static Point2D.Double convPx2Rel(double pageWidthPx, double pageHeightPx,  double x,  double y) {

        double leftRel = x / pageWidthPx;
        double topRel = y / pageHeightPx;

        return new Point2D.Double(leftRel, topRel);
    }

    /**
     * Post-order visits every child before its parent, so each parent aggregates values its
     * children already received in this same pass. Nodes with no children are skipped and keep
     * their own values.
     */
    public void determineTextAttrs() {
        Enumeration<TreeNode> msd = postorderEnumeration();
        Set<FontType> fontTypes = EnumSet.noneOf(FontType.class);

        while (msd.hasMoreElements()) {
            OcrUnit searcher = (OcrUnit) msd.nextElement();
            if (searcher.getChildCount() == 0) {
                continue;
            }
            List<OcrUnit> children = (List<OcrUnit>) searcher.getChildren();
            double minBaseLine = 1, maxBaseLine = 0, sumBaseLine = 0;
            double minPointSize = 100, maxPointSize = 0, sumPointSize = 0;
            // A single set is reused across nodes, so it must be cleared for each parent.
            fontTypes.clear();
            for (OcrUnit child : children) {
                if (searcher instanceof OcrWord || searcher instanceof OcrLine) {
                    // get text baseline
                    double curBaseline = child.getBaseLine();
                    minBaseLine = Math.min(minBaseLine, curBaseline);
                    maxBaseLine = Math.max(maxBaseLine, curBaseline);
                    sumBaseLine += curBaseline;
                }
                // get point height
                double curPointSize = child.getPointSize();
                minPointSize = Math.min(minPointSize, curPointSize);
                maxPointSize = Math.max(maxPointSize, curPointSize);
                sumPointSize += curPointSize;
                // get font type
                FontType childFontType = child.getEffectiveFontType();
                fontTypes.add(childFontType);
            }
            // Picks whichever extreme baseline lies nearer the mean, which ignores outliers on the
            // far side. For example, 0.50, 0.50 and 0.56 have a mean of 0.52. The distance below
            // is 0.02 and above is 0.04, so 0.50 is chosen.
            if (searcher instanceof OcrWord || searcher instanceof OcrLine) {
                // get text baseline
                double averageBaseLine = sumBaseLine / children.size();
                double distanceBelow = averageBaseLine - minBaseLine;
                double distaceAbove = maxBaseLine - averageBaseLine;

                if (distanceBelow < distaceAbove) {
                    searcher.setBaseLine(minBaseLine);
                } else {
                    searcher.setBaseLine(maxBaseLine);
                }
            }
            // Every parent's point size is overwritten with the plain mean of its children's
            // sizes.
            float averagePointSize = (float) (sumPointSize / ((float) children.size()));
            searcher.setPointSize(averagePointSize);
            // Left unchanged when children disagree or all are Unknown, so the node keeps
            // inheriting its font type from above.
            if (fontTypes.size() == 1 && fontTypes.toArray()[0] != FontType.Unknown) {
                searcher.setFontType(fontTypes.toArray(new FontType[0])[0]);
            }
        }
    }

    /**
     * With preciseBaseLine, it fills missing baseline and size from the child. Otherwise, a child
     * with a positive box width clears the parent's value whenever the two differ.
     */
    private void mergeChildAttrs(OcrUnit child, boolean preciseBaseLine) {
        if (preciseBaseLine) {
            if ((baseLine == null) && (child.baseLine != null)) {
                baseLine = child.baseLine;
            }
            if ((pointSize == null) && (child.pointSize != null)) {
                pointSize = child.pointSize;
            }
            return;
        }
        if (!(child.getbBox().width > 0)) {
            return;
        }
        if (baseLine != null && !baseLine.equals(child.getBaseLine())) {
            baseLine = null;
        }
        if (pointSize == null) {
            return;
        }
        if (pointSize.equals(child.getPointSize())) {
            return;
        }
        pointSize = null;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    /**
     * If no node up to the root sets a language, the result is the undefined-language id from
     * NuanceOcrConfig.
     */
    public Integer getEffectiveLanguage() {
        if (language != null) {
            return language;
        }
        if (parent == null) {
            return NuanceOcrConfig.NuanceOcrLanguage.LANG_UD.getCsdkId();
        }
        return ((OcrUnit) parent).getEffectiveLanguage();
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public Double getBaseLine() {
        return baseLine;
    }

    /**
     * The page height divided by dpiY, times 72, is the page height in points. The relative
     * baseline times that is the baseline in points from the top.
     */
    public Double getBaseLinePt() {
        OcrPage pg = getPage();
        float h = pg.height;
        float pY = pg.dpiY;
        float p = h / pY * 72;
        return this.baseLine * p;
    }

    /**
     * Null only if neither this node nor any ancestor has a baseline.
     */
    public Double getEffectiveBaseLine() {
        if (baseLine != null) {
            return baseLine;
        }
        if (parent == null) {
            return null;
        }
        return ((OcrUnit) parent).getEffectiveBaseLine();
    }

    public void setBaseLine(Double baseLine) {
        this.baseLine = baseLine;
    }

    public Float getPointSize() {
        return pointSize;
    }

    /**
     * Same inheritance walk as the baseline: the nearest set value wins, or null at the root.
     */
    public Float getEffectivePointSize() {
        if (pointSize != null) {
            return pointSize;
        }
        if (parent == null) {
            return null;
        }
        return ((OcrUnit) parent).getEffectivePointSize();
    }

    public void setPointSize(Float pointSize) {
        this.pointSize = pointSize;
    }

    /**
     * Falls back to Unknown at the root, so the result is never null.
     */
    public FontType getEffectiveFontType() {
        if (this.fontType != null) {
            return fontType;
        }
        if (parent == null) {
            return FontType.Unknown;
        }
        return ((OcrUnit) parent).getEffectiveFontType();
    }

    public FontType getFontType() {
        return fontType;
    }

    public void setFontType(FontType fontType) {
        this.fontType = fontType;
    }

    public Boolean getItalic() {
        return italic;
    }

    public void setItalic(Boolean italic) {
        this.italic = italic;
    }

    public Boolean getBold() {
        return bold;
    }

    public void setBold(Boolean bold) {
        this.bold = bold;
    }

    public Boolean getUnderline() {
        return underline;
    }

    public void setUnderline(Boolean underline) {
        this.underline = underline;
    }

    public Boolean getStrikethrough() {
        return strikethrough;
    }

    public void setStrikethrough(Boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public Boolean getSmallcaps() {
        return smallcaps;
    }

    public void setSmallcaps(Boolean smallcaps) {
        this.smallcaps = smallcaps;
    }

    /**
     * Union of the children's boxes, skipping children without one. The first box found is cloned
     * because Rectangle2D.add changes the rectangle it is called on, which would otherwise be the
     * child's own box. Returns null if no child has a box.
     */
    protected Rectangle2D.Double getEnclosingBox() {
        Enumeration<TreeNode> msd = children();
        Rectangle2D.Double enclosingBox = null;
        while (msd.hasMoreElements()) {
            OcrUnit childCandidate = (OcrUnit) msd.nextElement();
            if (enclosingBox == null) {
                enclosingBox = childCandidate.getbBox();
                if (enclosingBox != null) {
                    enclosingBox = (Rectangle2D.Double) enclosingBox.clone();
                }
            } else if (childCandidate.getbBox() != null) {
                enclosingBox.add(childCandidate.getbBox());
            }
        }
        return enclosingBox;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Object implementation
    @Override
    public OcrUnit clone() {
        OcrUnit retVal;
        // The child list is read before super.clone so the original children can be copied. Each
        // copy goes through add, which repeats the type check and attaches it to the new node.
        List myChildren = this.children;
        retVal = (OcrUnit) super.clone();
        if (myChildren != null) {
            for (WNodeBase myChild : (List<WNodeBase>) myChildren) {
                retVal.add((myChild).clone());
            }
        }
        return retVal;
    }

    @Override
    public String toString() {
        // Gives the node's assembled text, so the same rules as getAsString apply, including ""
        // for a node with no children.
        return getAsString();
    }
    ///////////////////////////////////////////////////////////////////////////

}
