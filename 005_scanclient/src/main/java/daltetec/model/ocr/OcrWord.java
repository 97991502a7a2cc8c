package daltetec.model.ocr;

public class OcrWord extends OcrUnit {

    private static final Class[] ALLOWED_CHILDREN_TYPES = new Class[]{OcrChar.class};
    // Text of a word created from plain text; when set it is returned instead of the chars.
    protected String word;

    @Override
    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }

    /**
     * A word built from text returns its stored text and ignores any chars.
     */
    @Override
    public String getAsString() {
        return word != null ? word : super.getAsString();
    }

    @Override
    protected String getAsStringSeparator() {
        // An empty separator joins the chars into one run.
        return "";
    }

    /**
     * Split out suffix characters into its own word, starting directly after given ocrChar.
     * The new word is inserted directly after this word in the parent line.
     *
     * @param ocrChar to split after.
     * @return newly created word, or null if no char follows ocrChar.
     */
    public OcrWord splitAfter(OcrChar ocrChar) {
        if (ocrChar.getNextSibling() == null) {
            return null;
        }
        OcrWord newOcrWord = new OcrWord();
        // This word's parent must be an OcrLine.
        OcrLine ocrLine = (OcrLine) this.getParent();
        ocrLine.insert(newOcrWord, ocrLine.getIndex(this) + 1);
        OcrChar nextOcrChar = (OcrChar) ocrChar.getNextSibling();
        // The loop relies on add() detaching the char from this word. Re-reading ocrChar's next
        // sibling then yields the following char until none is left, and the order is kept.
        while (nextOcrChar != null) {
            newOcrWord.add(nextOcrChar);
            nextOcrChar = (OcrChar) ocrChar.getNextSibling();
        }
        return newOcrWord;
    }

    /**
     * The word has no chars, and getAsString returns the text unchanged.
     */
    public static OcrWord createOcrWordFromText(String text) {
        OcrWord word = new OcrWord();
        word.word = text;
        return word;
    }
}
