/*
 * Describes a dispatcher operation that converts a page of an image file. It applies a
 * colour-reduction mode, a DPI cap and an edge-size cap, writes to an output file in a numeric
 * output format and yields pairs of an integer and a RenditionInfo. Config can be built from
 * ImageImportOptions, from which the colour mode, DPI cap and edge cap are derived, or from
 * explicit values. The operation name and OP_ID come from a decoded two-entry string table, with
 * entry 0 given to the superclass and entry 1 used as OP_ID.
 */
package scanserver.graphics.op;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageImportOptions;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.util.List;

import scanclient.util.Pair;

import scanserver.dispatcher.Operation;

public class ConvertImageOperation extends Operation<File, List<Pair<Integer, RenditionInfo>>, ConvertImageOperation.Config> {

    public static final String OP_ID;
    private static final String[] decodedStrings;

    static {
        // Decodes the length-prefixed chunks of the encoded string table.
        String[] strings = new String[2];
        int decodeIndex = 0;
        String codedString = "";
        int stringLength = codedString.length();
        // The first chunk is 0x15 (21) characters long, covering positions 0 to 20. The character
        // at 21 gives the next length, and that chunk starts at 22.
        char chunkLength = (char) 0x15;
        int chunkStart = -1;
        while (true) {
            chunkStart++;
            char[] chars = codedString.substring(chunkStart, chunkStart + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask = pos % 7 == 0 ? 13
                        : pos % 7 == 1 ? 103
                        : pos % 7 == 2 ? 80
                        : pos % 7 == 3 ? 3
                        : pos % 7 == 4 ? 101
                        : pos % 7 == 5 ? 50
                        : 52;
                // Each character is XORed with 67 combined with a mask chosen by its position
                // modulo 7.
                chars[pos] = (char) (chars[pos] ^ (67 ^ mask));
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
     * out and fifOutFileFormat are fixed at construction; the page number, limits, colour mode and
     * rendition list remain mutable.
     */
    public static class Config {
        public final File out;
        public int pgNum;
        /**
         * These zero initialisers are always overwritten, because the only constructor path
         * assigns both fields.
         */
        public double maxDpi = 0;
        public int maxEdgeSize = 0;
        public ColorReduceMode colorReduceMode;
        public final int fifOutFileFormat;

        public List<RenditionInfo> rendInfos;

        public Config(File out, int pgNum, int fifOutFileFormat, List<RenditionInfo> rendInfos, ImageImportOptions opts) {
            // Derives the colour mode from the options' image mode and binary dithering flag, and
            // takes the DPI and edge caps from the options. A null opts fails with a
            // NullPointerException on the first getter.
            this(out, pgNum, fifOutFileFormat, rendInfos,
                    ColorReduceMode.fromImageColorMode(opts.getImagesMode(), opts.isBinaryDithering()),
                    opts.getMaxDpi(), opts.getMaxEdgeSize());
        }

        public Config(File out, int pgNum, int fifOutFileFormat, List<RenditionInfo> rendInfos, ColorReduceMode mode, double maxDpi, int maxEdgeSize) {
            this.out = out;
            this.pgNum = pgNum;
            this.fifOutFileFormat = fifOutFileFormat;
            this.rendInfos = rendInfos;
            this.colorReduceMode = mode;
            this.maxDpi = maxDpi;
            this.maxEdgeSize = maxEdgeSize;
        }
    }

    public ConvertImageOperation(File file, Config config) {
        super(decodedStrings[0], file, config);
    }
}
