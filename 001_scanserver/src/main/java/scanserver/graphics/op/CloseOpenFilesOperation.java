/*
 * Describes a broadcast operation that takes a File and returns nothing. It has no configuration.
 * Its OP_ID and the name given to the superclass come from a two-entry string table decoded in the
 * static block.
 */
package scanserver.graphics.op;

import java.io.File;

import scanserver.dispatcher.BroadcastOperation;

public class CloseOpenFilesOperation extends BroadcastOperation<File, Void> {

    public static final String OP_ID;
    private static final String[] decodedStrings;

    static {
        // Decodes the length-prefixed chunks of the encoded string table.
        String[] strings = new String[2];
        int decodeIndex = 0;
        String codedString = "";
        int stringLength = codedString.length();
        // The first chunk is 0x17 (23) characters long, covering positions 0 to 22. The character
        // at 23 holds the next chunk's length, and that chunk begins at 24.
        char chunkLength = (char) 0x17;
        int chunkStart = -1;
        while (true) {
            chunkStart++;
            char[] chars = codedString.substring(chunkStart, chunkStart + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask = pos % 7 == 0 ? 30
                        : pos % 7 == 1 ? 104
                        : pos % 7 == 2 ? 77
                        : pos % 7 == 3 ? 29
                        : pos % 7 == 4 ? 28
                        : pos % 7 == 5 ? 100
                        : 77;
                // Each character is XORed with 85 combined with a mask chosen by its position
                // modulo 7.
                chars[pos] = (char) (chars[pos] ^ (85 ^ mask));
            }
            strings[decodeIndex++] = new String(chars).intern();
            if ((chunkStart += chunkLength) < stringLength) {
                chunkLength = codedString.charAt(chunkStart);
            } else {
                break;
            }
        }
        decodedStrings = strings;
        // OP_ID is entry 0 of the table, while the constructor uses entry 1.
        OP_ID = decodedStrings[0];
    }

    public CloseOpenFilesOperation(File file) {
        // The configuration argument is null because this operation takes none.
        super(decodedStrings[1], file, null);
    }
}
