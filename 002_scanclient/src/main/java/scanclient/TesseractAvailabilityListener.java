/*
 * Listens for property changes. When the property name matches the second stored string, ignoring
 * case, it reads the new value as a Boolean availability flag and fetches the current OCR language
 * list from the Tesseract engine handler. It then hands both to a TesseractAvailabilityUpdate
 * queued on the Swing event thread. This method only gathers data; all changes to viewer panels
 * happen later in that update's run. Both strings come from the static block, which splits a
 * packed literal into length-prefixed chunks and unmasks each one.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingUtilities;

import scanclient.ocr.TesseractEngineHandler;

class TesseractAvailabilityListener implements PropertyChangeListener {
    final ScanClientView view;
    private static final String[] stringTable;

    TesseractAvailabilityListener(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any other property name is ignored, and the case-insensitive match is called on the
        // event's name, so a null name would throw here.
        if (evt.getPropertyName().equalsIgnoreCase(stringTable[1])) {
            Boolean available = (Boolean) evt.getNewValue();
            // The language list is fetched on the calling thread, before the hop to the event
            // thread, and is passed along unchanged.
            List langs = TesseractEngineHandler.getInstance().getOcrLanguages(0L);
            ScanClientView.logger.debug(stringTable[0] + available);
            SwingUtilities.invokeLater(new TesseractAvailabilityUpdate(this, langs, available));
        }
    }

    // Decodes the obfuscated string table.
    static {
        String[] strings = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0014';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int key = 79;
            int pos = 0;
            while (true) {
                if (charCount <= pos) {
                    strings[count++] = new String(chars).intern();
                    // After each chunk, the char at the current offset gives the length of the
                    // next chunk, and the offset++ at the loop top skips it. Once the offset
                    // reaches the end, the filled array is published.
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    stringTable = strings;
                    break outer;
                }
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 154;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 255;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 204;
                        break;
                    default:
                        mask = 183;
                        break;
                }
                // Each char is XOR-ed with key ^ mask, where key is fixed at 79 and the mask
                // cycles through seven values by position. Position 9, for example, uses the mask
                // for 9 % 7 = 2, which is 255.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            }
        }
    }
}
