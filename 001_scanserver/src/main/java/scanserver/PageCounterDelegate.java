/*
 * Creates and fetches the one PageCounter row, stored under a fixed key taken from the strings
 * table, through a Hibernate session. createCounter works in a session the caller passes in and
 * refuses to create a second row with that key. getCounter uses the thread-bound session from
 * HibernateUtil and fails if there is no such session or if the row was never created. So
 * createCounter must run, and its save must be persisted, before getCounter can succeed.
 */
package scanserver;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import scanserver.model.PageCounter;
import scanserver.model.ScanServerException;
import scanserver.util.hibernate.HibernateUtil;

public class PageCounterDelegate {

    /**
     * Used only by getCounter, to log a missing counter row before throwing.
     */
    private static final Logger LOG = Logger.getLogger(PageCounterDelegate.class);
    
    /**
     * Fails with an unchecked RuntimeException if a row with the key already exists, so a second
     * call reports an error instead of replacing the stored count.
     */
    public static PageCounter createCounter(Session threadSession) {
        PageCounter counter = (PageCounter) threadSession.get(PageCounter.class, strings[1]);
        if (counter != null) {
            throw new RuntimeException(strings[2]);
        }
        // Reuses the key looked up above, so getCounter later finds this entity under the same
        // identifier.
        counter = new PageCounter(strings[1]);
        // Hibernate persists the row when the caller's session flushes or commits, not at this
        // call.
        threadSession.save(counter);
        return counter;
    }

    /**
     * A missing thread session is reported with an unchecked exception, while a missing row raises
     * a checked ScanServerException that callers must handle.
     */
    public static PageCounter getCounter() throws ScanServerException {
        Session threadSession = HibernateUtil.getThreadSession();
        if (threadSession == null) {
            throw new RuntimeException(strings[0]);
        }
        PageCounter counter = (PageCounter) threadSession.get(PageCounter.class, strings[1]);
        if (counter == null) {
            // The same message is logged at error level and carried by the exception.
            LOG.error(strings[3]);
            throw new ScanServerException(strings[3]);
        }
        return counter;
    }
    
    /**
     * Indexed texts: [1] is the counter key; [0], [2] and [3] are the error messages thrown above.
     */
    private static final String[] strings;

    // Декодирование строковых констант класса.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '7';
        int offset = -1;
        outer: while (true) {
            int key = 245;
            offset++;
            String part = encoded.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                String value = XOR(key, rawConvert(part));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += partLength) < encodedLength) {
                            partLength = encoded.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += partLength) < encodedLength) {
                            partLength = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        partLength = ' ';
                        offset = -1;
                        break;
                }
                key = 247;
                offset++;
                part = encoded.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }

    private static char[] rawConvert(final String str) {
        char[] raw = str.toCharArray();
        if (raw.length < 2) {
            raw[0] ^= 0xfb;
        }
        return raw;
    }

    /**
     * Each character is XORed in place with b combined with one of seven constants picked by
     * position mod 7, and the result is interned so equal texts share one instance.
     */
    private static String XOR(final int b, char[] raw) {
        int step = 0, len = 0, idx = -1;
        while (raw.length > ++idx) {
            step = idx % 7;

            if (step == 0) {
                len = b ^ 0x9;
            } else if (step == 1) {
                len = b ^ 0xAD;
            } else if (step == 2) {
                len = b ^ 0x9D;
            } else if (step == 3) {
                len = b ^ 0x7B;
            } else if (step == 4) {
                len = b ^ 0xFB;
            } else if (step == 5) {
                len = b ^ 0x2C;
            } else {
                len = b ^ 0xFB;
            }
            step = idx;
            raw[step] ^= len;
        }
        return new String(raw).intern();
    }
}
