/*
 * Describes a dispatcher operation that composes a list of rendition blob pages into a single
 * output file of a given file type. The result wraps the produced file. A static block decodes a
 * two-entry string table. Entry 1 becomes the public OP_ID and entry 0 is the name passed to the
 * superclass, the reverse of the order used by some sibling operations.
 */
package scanserver.graphics.op;

import java.io.File;
import java.util.List;

import scanclient.util.FileType;

import scanserver.dispatcher.Operation;
import scanserver.itw.model.WRendBlobPage;

public class ComposeFileOperation extends Operation<List<WRendBlobPage>, ComposeFileOperation.Out, ComposeFileOperation.Config> {

    public static final String OP_ID;
    private static final String[] decodedStrings;

    static {
        // Decodes the length-prefixed chunks of the encoded string table.
        String[] strings = new String[2];
        int decodeIndex = 0;
        String codedString = "";
        int stringLength = codedString.length();
        // The first chunk is 0x14 (20) characters long, covering positions 0 to 19. The character
        // at 20 gives the next length, and that chunk starts at 21.
        char chunkLength = (char) 0x14;
        int chunkStart = -1;
        while (true) {
            chunkStart++;
            char[] chars = codedString.substring(chunkStart, chunkStart + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask = pos % 7 == 0 ? 54
                        : pos % 7 == 1 ? 23
                        : pos % 7 == 2 ? 120
                        : pos % 7 == 3 ? 84
                        : pos % 7 == 4 ? 122
                        : pos % 7 == 5 ? 84
                        : 42;
                // Each character is XORed with 87 combined with a mask chosen by its position
                // modulo 7.
                chars[pos] = (char) (chars[pos] ^ (87 ^ mask));
            }
            strings[decodeIndex++] = new String(chars).intern();
            if ((chunkStart += chunkLength) < stringLength) {
                chunkLength = codedString.charAt(chunkStart);
            } else {
                break;
            }
        }
        decodedStrings = strings;
        OP_ID = decodedStrings[1];
    }

    /**
     * Immutable settings: the target file and the FileType to write.
     */
    public static class Config {

        public final File out;
        public final FileType type;

        public Config(File out, FileType type) {
            this.out = out;
            this.type = type;
        }
    }

    /**
     * The constructor is private, so instances come only from the from factory; outFile stays
     * publicly mutable.
     */
    public static class Out {
        public File outFile;

        public static ComposeFileOperation.Out from(File outFile) {
            return new ComposeFileOperation.Out(outFile);
        }

        private Out(File outFile) {
            this.outFile = outFile;
        }
    }

    public ComposeFileOperation(List<WRendBlobPage> pages, ComposeFileOperation.Config config) {
        super(decodedStrings[0], pages, config);
    }
}
