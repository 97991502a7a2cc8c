/*
 * Leaf node of the OCR tree holding one recognized character. It accepts no children and renders
 * as that single character, and it reads its page's horizontal DPI and reject character through
 * getPage().
 */
package daltetec.model.ocr;

import java.awt.geom.Point2D;

public class OcrChar extends OcrUnit {

    private static final Class[] ALLOWED_CHILDREN_TYPES = new Class[0];
    char ch;
    Point2D start;

    public OcrChar() {
    }

    public OcrChar(char ch) {
        this.ch = ch;
    }

    public char getChar() {
        return this.ch;
    }

    @Override
    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }

    @Override
    public String getAsString() {
        return Character.toString(ch);
    }

    public float getCharDisplacement() {
        // Width is scaled by dpiX/72, e.g. a box width of 10 on a 300 dpi page gives 10 * 300 / 72
        // = 41.67.
        double dpiAdjust = getPage().dpiX / 72.0;
        return (float) (bBox.width * dpiAdjust);
    }

    public void setStart(Point2D start) {
        this.start = start;
    }

    public Point2D getStart() {
        return new Point2D.Double(start.getX(), start.getY());
    }

    public boolean isRejected() {
        OcrPage page = this.getPage();
        // A char not attached to a page is never rejected.
        return page != null && page.getRejectChar() == this.ch;
    }

}
