package scanclient.gui.utils;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This is Document which is used for limiting user input in text fields and text areas
 */
public class PlainDocumentLimited extends PlainDocument {
    private int limit;

    /**
     * For specified limit of message length for document
     *
     * @param limit for document
     */
    PlainDocumentLimited(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null) return;
        if ((getLength() + str.length()) <= limit) {
            super.insertString(offset, str, attr);
        }
    }


    public static void limitMaxLength(JTextField field, int maxlength) {
        field.setDocument(new PlainDocumentLimited(maxlength));

    }

    public static void limitMaxLength(JTextArea field, int maxlength) {
        field.setDocument(new PlainDocumentLimited(maxlength));

    }
}
