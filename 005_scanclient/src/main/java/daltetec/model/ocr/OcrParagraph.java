/*
 * Paragraph node of the OCR tree that may contain lines or words and uses CRLF as its text
 * separator.
 */
package daltetec.model.ocr;

public class OcrParagraph extends OcrUnit {

    private static final Class[] ALLOWED_CHILDREN_TYPES = new Class[] { OcrLine.class, OcrWord.class };

    @Override
    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }

    @Override
    protected String getAsStringSeparator() {
        return "\r\n";
    }
}
