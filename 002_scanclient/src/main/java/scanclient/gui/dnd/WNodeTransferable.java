/*
 * Carries an array of WNode tree nodes through drag-and-drop, offering it as a node array and,
 * when the first node is a Page, also as a Page array. The logger and both flavors are set up once
 * in the static initializer from three decoded strings. If flavor creation fails, a warning is
 * logged and the flavors stay null.
 */
package scanclient.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

import scanclient.model.Page;
import scanclient.model.WNode;

public class WNodeTransferable implements Transferable {

    private static Logger logger;

    private WNode[] data;

    public static DataFlavor TreeNodesDataFlavor;

    public static DataFlavor PagesDataFlavor;

    static {
        // Segment one names the logger, segment two is the MIME prefix both flavors share, segment
        // three prefixes the warning.
        String[] strings = unpack("", 17, 3);
        logger = Logger.getLogger(strings[0]);
        try {
            TreeNodesDataFlavor = new DataFlavor(strings[1] + WNode[].class.getName()
                    + "");
            PagesDataFlavor = new DataFlavor(strings[1] + Page[].class.getName()
                    + "");
        } catch (ClassNotFoundException e) {
            logger.warn(strings[2] + e.getMessage(), e);
        }
    }

    // Splits length-prefixed segments of an encoded literal and decodes each one
    private static String[] unpack(String packed, int firstLength, int count) {
        // Splits the packed string into count segments: the first has firstLength chars, each
        // later one is preceded by a char whose code gives its length, and every segment is
        // decoded.
        String[] result = new String[count];
        int index = 0;
        int length = firstLength;
        int pos = 0;
        while (true) {
            result[index++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos >= packed.length()) {
                return result;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    // Recovers an encoded string literal
    private static String decode(String encoded) {
        // XORs each char with 24 ^ a key chosen by index mod 7, so the pattern repeats every seven
        // chars, then interns the result.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 221;
                    break;
                case 1:
                    mask = 174;
                    break;
                case 2:
                    mask = 214;
                    break;
                case 3:
                    mask = 220;
                    break;
                case 4:
                    mask = 190;
                    break;
                case 5:
                    mask = 129;
                    break;
                default:
                    mask = 239;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (24 ^ mask));
        }
        return new String(chars).intern();
    }

    public WNodeTransferable(WNode[] data) {
        this.data = data;
    }

    public WNodeTransferable(List<WNode> data) {
        // Copies the list into a new array sized to it.
        this.data = data.toArray(new WNode[data.size()]);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,
            IOException {
        if (TreeNodesDataFlavor.equals(flavor)) {
            return data;
        }

        // Each node is cast to Page, so this flavor only works when every node is a Page; a
        // non-Page node throws ClassCastException.
        if (PagesDataFlavor.equals(flavor) && isDataFlavorSupported(flavor)) {
            Page[] pages = new Page[data.length];
            for (int i = 0; i < data.length; i++) {
                pages[i] = (Page) data[i];
            }
            return pages;
        }

        if (isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        return data;
    }

    public DataFlavor[] getTransferDataFlavors() {
        // The flavor list depends only on the first element; an empty array makes this throw
        // ArrayIndexOutOfBoundsException.
        if (data[0] instanceof Page) {
            return new DataFlavor[] { TreeNodesDataFlavor, PagesDataFlavor };
        } else {
            return new DataFlavor[] { TreeNodesDataFlavor };
        }
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return (TreeNodesDataFlavor.equals(flavor) || PagesDataFlavor.equals(flavor));
    }

}
