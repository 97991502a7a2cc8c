/*
 * Zone node of the OCR tree holding paragraphs or lines, with a double CRLF text separator and an
 * orientation that starts as Normal until set.
 */
package daltetec.model.ocr;

public class OcrZone extends OcrUnit {

    private static final Class[] ALLOWED_CHILDREN_TYPES = new Class[]{OcrParagraph.class, OcrLine.class};

    private ZoneOrientation orientation = ZoneOrientation.Normal;

    public void setOrientation(ZoneOrientation orientation) {
        this.orientation = orientation;
    }

    public ZoneOrientation getOrientation() {
        return orientation;
    }

    @Override
    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }

    @Override
    protected String getAsStringSeparator() {
        return "\r\n\r\n";
    }

    /**
     * Orientation values are only stored and returned by this class; nothing here acts on them.
     */
    public enum ZoneOrientation {
        Normal, Left, Right, Vertical;
    }
}
