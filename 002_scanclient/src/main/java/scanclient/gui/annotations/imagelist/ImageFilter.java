package scanclient.gui.annotations.imagelist;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters the image files by their extension.
 */
public class ImageFilter extends FileFilter {

    public final static String jpeg;
    public final static String jpg;
    public final static String gif;
    public final static String tiff;
    public final static String tif;
    public final static String png;

	/*
     * String table decoded in the static initializer
	 */
    private static final String[] extensionTable;

    static {
        String[] table = new String[7];
        int i = 0;
        String packed = "";
        int n = "".length();
        char limit = '\u0003';
        int offset = -1;
        int seed = 140;
        boolean lastPart = false;
        while (true) {
            // next block
            offset++;
            String block = packed.substring(offset, offset + limit);

            // decode the block
            char[] chars = block.toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // determine the decoding key char
                int keyChar;
                switch (k % 7) {
                    case 0: keyChar = 0xfe; break;
                    case 1: keyChar = 0xd3; break;
                    case 2: keyChar = 0x0a; break;
                    case 3: keyChar = 0x0a; break;
                    case 4: keyChar = 0x79; break;
                    case 5: keyChar = 0x22; break;
                    default: keyChar = 0x86; break;
                }

                // decode the char
                chars[k] = (char) (chars[k] ^ (seed ^ keyChar));
            }
            table[i++] = new String( chars ).intern();

            if ((offset += limit) < n) {
                limit = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }

            // second packed string
            packed = "";
            n = "".length();
            limit = '\u0004';
            offset = -1;
            seed = 149;
            lastPart = true;
        }
        extensionTable = table;
        jpeg = extensionTable[5];
        tiff = extensionTable[2];
        gif = extensionTable[4];
        jpg = extensionTable[3];
        tif = extensionTable[0];
        png = extensionTable[6];
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }

        String extension = null;
        String fileName = file.getName();
        int index = fileName.lastIndexOf('.');

        if (index > 0 && index < fileName.length() - 1) {
            extension = fileName.substring(index + 1).toLowerCase();
        }

        if (extension != null) {
            if (extension.equals(extensionTable[2]) ||
                    extension.equals(extensionTable[0]) ||
                    extension.equals(extensionTable[4]) ||
                    extension.equals(extensionTable[5]) ||
                    extension.equals(extensionTable[3]) ||
                    extension.equals(extensionTable[6])) {
                return true;
            }
            else {
                return false;
            }
        }

        return false;
    }

    @Override
    public String getDescription() {
        return extensionTable[1];
    }
}
