package scanserver;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.MDC;

import scanclient.model.auth.User;

/**
 * Injects user info into the MDC so that every log entry
 * generated during the request can be attributed.
 */
public class WebRequestListener implements ServletRequestListener {

    private static final String[] STRINGS;

    // Decodes the packed string table: each chunk's length is stored in the character preceding it
    static {
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            strings[index++] = decode(159, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = strings;
    }

    @Override
    public void requestInitialized(ServletRequestEvent sre) {
        try {
            HttpSession sess = ((HttpServletRequest) sre.getServletRequest()).getSession(false);
            if (sess != null) {
                Object objUser = sess.getAttribute(STRINGS[2]);
                if (objUser instanceof User) {
                    MDC.put(STRINGS[1], STRINGS[0] + ((User) objUser).getId());
                }
            }
        } catch (Exception e) { // Not much to do if MDC.put fails
        }
    }

    @Override
    public void requestDestroyed(ServletRequestEvent sre) {
        MDC.remove(STRINGS[1]);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String decode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 242;
                    break;
                case 1:
                    key = 238;
                    break;
                case 2:
                    key = 128;
                    break;
                case 3:
                    key = 229;
                    break;
                case 4:
                    key = 255;
                    break;
                case 5:
                    key = 145;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
