/*
 * Wraps one Page so AWT/Swing data transfer can carry it under a single DataFlavor built once in
 * the static initializer from a decoded prefix plus the Page class name. Every instance shares
 * that flavor, and getTransferData hands back the same Page reference given to the constructor.
 */
package scanclient.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import scanclient.model.Page;

public class PageTransferable implements Transferable {

    Page _page;

    /**
     * Shared by all instances; if DataFlavor construction throws, the exception is only printed
     * and this field stays null.
     */
    static DataFlavor pdf;

    static {
        try {
            pdf = new DataFlavor(decode("") + Page.class.getName());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // Recovers an encoded string literal
    private static String decode(String encoded) {
        // XORs each char with 125 ^ a key picked by index mod 7, so the key pattern repeats every
        // seven chars (index 8 uses the case-1 key); the result is interned so equal results share
        // one pooled instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 243;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 130;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (125 ^ mask));
        }
        return new String(chars).intern();
    }

    public PageTransferable(Page page) {
        _page = page;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { pdf };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(pdf);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any flavor other than the shared one is rejected; the check runs before the page is
        // returned.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        return _page;
    }
}
