/*
 * Upgrade step that runs an update query keyed by one entry set name and then creates that entry
 * set through NamedLicensingDelegate. A static initializer fills resourceStrings at class load
 * with the same length-prefixed XOR scheme as UpgradeJob3_25To3_26, here with seeds 36 and 10 and
 * its own key values. The entries supply the BaseUpgradeJob arguments, the entry set name, the
 * query with its parameter name, and message formats. doUpgrade reports the update only when rows
 * were affected, then always calls createEntrySet with the same session.
 */
package scanserver.util.hibernate.dbupgradejobs;

import org.hibernate.Session;

import scanserver.NamedLicensingDelegate;
import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob3_26To3_27 extends BaseUpgradeJob {

    public UpgradeJob3_26To3_27() {
        super(resourceStrings[0], resourceStrings[5]);
    }

    private final static String[] resourceStrings;

    static {
        final String[] results = new String[7];
        int resultPos = 0;
        String data = "";
        int length = "".length();
        int chunkLength = 4;
        int key = -1;
        // Each chunk is prefixed by its length; two data blocks with different seeds are decoded
        RESULT_LOOP:
        while (true) {
            int seed = 36;
            key++;
            String chunk = data.substring(key, key + chunkLength);
            int hashCode = -1;
            // hashCode -1 marks entries read from the first block with seed 36. After the reset
            // below, the second block is read with seed 10 through case 0 until its data ends.
            CHUNK_LOOP: while (true) {
                String resultValue = decryptString(seed, prepareChars(chunk));
                switch (hashCode) {
                    case 0:
                        results[resultPos++] = resultValue;
                        key += chunkLength;
                        if (key < length) {
                            chunkLength = data.charAt(key);
                            break;
                        }
                        break RESULT_LOOP;
                    default:
                        results[resultPos++] = resultValue;
                        key += chunkLength;
                        if (key < length) {
                            chunkLength = data.charAt(key);
                            continue RESULT_LOOP;
                        }
                        data = "";
                        length = "".length();
                        // The reset restarts reading at index 0 of the second block with a first
                        // chunk length of 4.
                        chunkLength = 4;
                        key = -1;
                        break;
                }
                seed = 10;
                key++;
                chunk = data.substring(key, key + chunkLength);
                hashCode = 0;
            }
        }
        resourceStrings = results;
    }

    @Override
    protected void doUpgrade(final Session databaseSession) {
        final String entrySetName = resourceStrings[3];
        // executeUpdate returns the affected row count. The message prints only when that count is
        // positive, and createEntrySet below runs either way.
        if (databaseSession.createQuery(resourceStrings[6]).setString(resourceStrings[4], entrySetName).executeUpdate() > 0) {
            System.out.println(String.format(resourceStrings[1], entrySetName));
        }
        // It uses the same session as the update, so the entry set is created after the query has
        // run in that session.
        NamedLicensingDelegate.createEntrySet(entrySetName, databaseSession);
        System.out.println(String.format(resourceStrings[2], entrySetName));
    }

    /**
     * For a one-character chunk the extra XOR uses 175, the same value decryptString applies at
     * indices 6, 13 and so on.
     */
    private static char[] prepareChars(final String encodedText) {
        final char[] chars = encodedText.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 175;
        }
        return chars;
    }

    /**
     * Index modulo 7 selects the key value, which is XORed with the seed. For example, index 1
     * with seed 36 gives 179 ^ 36 = 151. Indices 3 and 5 share the value 104.
     */
    private static String decryptString(int seed, final char[] chars) {
        final int numChars = chars.length;
        for (int i = 0; i < numChars; i++) {
            int keyValue = 0;
            switch (i % 7) {
                case 0:
                    keyValue = 68;
                    break;
                case 1:
                    keyValue = 179;
                    break;
                case 2:
                    keyValue = 25;
                    break;
                case 3:
                    keyValue = 104;
                    break;
                case 4:
                    keyValue = 152;
                    break;
                case 5:
                    keyValue = 104;
                    break;
                default:
                    keyValue = 175;
            }
            int xorValue = keyValue ^ seed;
            chars[i] ^= xorValue;
        }
        return new String(chars).intern();
    }

}
