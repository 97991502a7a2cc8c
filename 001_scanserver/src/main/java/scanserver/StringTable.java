package scanserver;

import org.apache.log4j.Logger;

public final class StringTable {

    private static final Logger logger;
    private static final String[] strings;

    // Decodes the packed string table in two passes, each with its own key.
    static {
        String[] table = new String[84];
        int idx = 0;
        String k =
            "";
        int limit = "".length();
        char len = '\u0003';
        int pos = -1;
        mainLoop: while (true) {
            int key = 80;
            pos++;
            String chunk = k.substring(pos, pos + len);
            int state = -1;
            while (true) {
                char []chars =
                    prepareChars(chunk);
                String str =
                    decodeString(key, chars);
                switch (state) {
                    case 0:
                        table[idx++] = str;
                        if ((pos += len) < limit) {
                            len = k.charAt(pos);
                            break;
                        }
                        strings = table;
                        logger = Logger.getLogger(StringTable.strings[18]);
                        break mainLoop;
                    default:
                        table[idx++] = str;
                        if ((pos += len) < limit) {
                            len = k.charAt(pos);
                            continue mainLoop;
                        }
                        k =
                            "";
                        limit = "".length();
                        len = '\u07b2';
                        pos = -1;
                        break;
                }
                key = 64;
                pos++;
                chunk = k.substring(pos, pos + len);
                state = 0;
            }
        }
    }

}
