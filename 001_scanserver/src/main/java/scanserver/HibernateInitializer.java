/*
 * Runs Hibernate initialization from a supplied Configuration as a Runnable and writes a debug
 * line before and after the call to HibernateUtil.initialize. Both log texts come from a two-entry
 * string table decoded when the class loads. The table uses the same length-prefixed chunk layout
 * and position-cycled XOR as the schema version check, with its own seed and keys.
 */
package scanserver;

import org.apache.logging.log4j.Logger;
import org.hibernate.cfg.Configuration;

import scanserver.util.hibernate.HibernateUtil;

class HibernateInitializer implements Runnable {

    /**
     * Passed unchanged to HibernateUtil.initialize when run is called.
     */
    final Configuration hbConfig;
    final WebAppLifecycleListener webAppLifecycleListener;
    private static final String[] STRINGS;

    // Decodes the packed string table: each chunk's length is stored in the character preceding it
    static {
        String[] strings = new String[2];
        int index = 0;
        String packed = "";
        int length = packed.length();
        // The first chunk's length is given here; every later length is read from the table
        // itself.
        char chunkLength = '!';
        int pos = -1;
        // Each pass skips the length character, decodes the chunk after it, and stops once the
        // position passes the table's end.
        while (true) {
            pos++;
            strings[index++] = decode(153, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = strings;
    }

    HibernateInitializer(WebAppLifecycleListener webAppLifecycleListener, Configuration hbConfig) {
        this.webAppLifecycleListener = webAppLifecycleListener;
        this.hbConfig = hbConfig;
    }

    @Override
    public void run() {
        Logger logger = WebAppLifecycleListener.getLogger();
        logger.debug(STRINGS[0]);
        // If initialize throws, the exception leaves run and the closing debug line is never
        // written.
        HibernateUtil.initialize(hbConfig);
        WebAppLifecycleListener.getLogger().debug(STRINGS[1]);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character chunk is XORed with a fixed mask before decoding.
        if (chars.length < 2) {
            chars[0] ^= 0x88;
        }
        return chars;
    }

    private static String decode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // With seed 153, index 4 uses key 151 (4 % 7 == 4), so that character is XORed with
            // 153 ^ 151 = 14.
            switch (i % 7) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 207;
                    break;
                case 3:
                    key = 137;
                    break;
                case 4:
                    key = 151;
                    break;
                case 5:
                    key = 101;
                    break;
                default:
                    key = 136;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
