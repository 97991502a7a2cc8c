/*
 * Keeps a separate SimpleDateFormat for every thread, each set to the pattern decoded once at
 * class load, since the formatter class is not thread-safe. initialValue runs on a thread's first
 * get().
 */
package scanserver.managers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class LogDateFormatThree extends ThreadLocal<SimpleDateFormat> {
    @Override
    protected SimpleDateFormat initialValue() {
        // The cast depends on the default DateFormat being a SimpleDateFormat; otherwise a
        // ClassCastException surfaces at the first get().
        final SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
        format.applyPattern(pattern);
        return format;
    }

    private static final String pattern;

    // The pattern is stored XOR-encoded and decoded once at class load.
    static {
        pattern = new String(decodeChars(0x57, "".toCharArray())).intern();
    }

    /**
     * Rewrites the array in place, XORing each char with its i % 7 key and the offset. For
     * example, index 14 uses 0x72 ^ 0x57 = 0x25.
     */
    private static char[] decodeChars(int offset, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int keyPart;
            switch (i % 7) {
                case 0:
                    keyPart = 0x72;
                    break;
                case 1:
                    keyPart = 0x7a;
                    break;
                case 2:
                    keyPart = 0x32;
                    break;
                case 3:
                    keyPart = 0x3c;
                    break;
                case 4:
                    keyPart = 0x76;
                    break;
                case 5:
                    keyPart = 0x09;
                    break;
                default:
                    keyPart = 0x21;
                    break;
            }
            chars[i] ^= keyPart ^ offset;
        }

        return chars;
    }
}
