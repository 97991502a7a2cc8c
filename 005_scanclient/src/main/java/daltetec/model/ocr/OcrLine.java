/*
 * Line node of the OCR tree that may hold words or bare chars and uses CRLF as its text separator.
 */
package daltetec.model.ocr;

public class OcrLine extends OcrUnit {

    private static final Class[] ALLOWED_CHILDREN_TYPES = new Class[] { OcrWord.class, OcrChar.class };

    @Override
    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }

    @Override
    protected String getAsStringSeparator() {
        return "\r\n";
    }
}
