/*
 * Describes a dispatcher operation that takes an Outlook message file and yields an
 * OutlookMsgInfo. It is configured with email import options and an output directory. A static
 * block decodes a two-entry string table that supplies both the public OP_ID and the name passed
 * to the superclass.
 */
package scanserver.graphics.op;

import java.io.File;

import scanclient.model.EmailImportOptions;

import daltetec.util.OutlookMsgInfo;

import scanserver.dispatcher.Operation;

/**
 * Type arguments give the input (a File), the result type (OutlookMsgInfo) and the configuration
 * (Conf).
 */
public class AnalyzeOutlookMsgOperation extends Operation<File, OutlookMsgInfo, AnalyzeOutlookMsgOperation.Conf> {

    public static final String OP_ID;
    private static final String[] decodedStrings;

    static {
        // Decodes the length-prefixed chunks of the encoded string table.
        String[] strings = new String[2];
        int decodeIndex = 0;
        String codedString = "";
        int stringLength = codedString.length();
        // Only the first chunk has a fixed length of 0x1a (26) characters. It covers positions 0
        // to 25, the character at 26 gives the next chunk's length, and that chunk starts at 27.
        char chunkLength = (char) 0x1a;
        int chunkStart = -1;
        while (true) {
            chunkStart++;
            char[] chars = codedString.substring(chunkStart, chunkStart + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask = pos % 7 == 0 ? 74
                        : pos % 7 == 1 ? 30
                        : pos % 7 == 2 ? 16
                        : pos % 7 == 3 ? 1
                        : pos % 7 == 4 ? 72
                        : pos % 7 == 5 ? 98
                        : 88;
                // Each character is XORed with 36 combined with a mask chosen by its position
                // modulo 7.
                chars[pos] = (char) (chars[pos] ^ (36 ^ mask));
            }
            strings[decodeIndex++] = new String(chars).intern();
            // The loop ends once the position after a chunk reaches the string length; otherwise
            // the character there becomes the next length.
            if ((chunkStart += chunkLength) < stringLength) {
                chunkLength = codedString.charAt(chunkStart);
            } else {
                break;
            }
        }
        decodedStrings = strings;
        // OP_ID takes table entry 0, while the constructor passes entry 1 to the superclass.
        OP_ID = decodedStrings[0];
    }

    /**
     * Public mutable fields carry the email options and the directory for output files.
     */
    public static class Conf {
        public EmailImportOptions emailOptions;
        public File outDir;

        public Conf(EmailImportOptions emailOptions, File outDir) {
            this.emailOptions = emailOptions;
            this.outDir = outDir;
        }
    }


    public AnalyzeOutlookMsgOperation(File file, AnalyzeOutlookMsgOperation.Conf conf) {
        super(decodedStrings[1], file, conf);
    }
}
