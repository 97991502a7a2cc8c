/*
 * Upgrade step that copies the server's default configuration properties with one key prefix into
 * the database when they are not stored there yet. A static initializer fills the resourceStrings
 * table once at class load. It XOR-transforms length-prefixed chunks through prepareChars and
 * decryptString. The constructor passes two of these entries to BaseUpgradeJob, and doUpgrade uses
 * the rest as the prefix and as format patterns for console messages. doUpgrade loads the stored
 * properties first, so existing values are kept and only absent keys are inserted, in one batch.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.Set;

import org.hibernate.Session;

import daltetec.util.ConfigurationProperty;

import scanserver.ServerProperties;
import scanserver.util.hibernate.BaseUpgradeJob;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.util.hibernate.DatabaseInitJob;

public class UpgradeJob3_25To3_26 extends BaseUpgradeJob
{

    public UpgradeJob3_25To3_26()
    {
        // Both arguments come from the static table, which class loading fills before any
        // constructor runs.
        super(resourceStrings[1], resourceStrings[0]);
    }

    private final static String[] resourceStrings;

    static {
        final String[] results = new String[8];
        int resultPos = 0;
        String data = "";
        int length = "".length();
        int chunkLength = 4;
        int key = -1;
        // Each chunk is prefixed by its length; two data blocks with different seeds are decoded
        RESULT_LOOP: while (true) {
            int seed = 23;
            key++;
            String chunk = data.substring(key, key + chunkLength);
            int hashCode = -1;
            CHUNK_LOOP: while (true) {
                String resultValue = decryptString(seed, prepareChars(chunk));
                switch (hashCode) {
                    // Entries from the second block land here and stay in CHUNK_LOOP. Running out
                    // of data leaves both loops, so results holds the first block's entries
                    // followed by the second block's.
                    case 0:
                        results[resultPos++] = resultValue;
                        key += chunkLength;
                        if (key < length) {
                            chunkLength = data.charAt(key);
                            break;
                        }
                        break RESULT_LOOP;
                    // hashCode is -1 only on the first pass of a RESULT_LOOP round, so first-block
                    // entries take this branch. When that block ends, data, length, chunkLength
                    // and key are reset, and the inner loop goes on with seed 156 and hashCode 0.
                    default:
                        results[resultPos++] = resultValue;
                        key += chunkLength;
                        if (key < length) {
                            chunkLength = data.charAt(key);
                            continue RESULT_LOOP;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = 29;
                        key = -1;
                        break;
                }
                seed = 156;
                key++;
                chunk = data.substring(key, key + chunkLength);
                hashCode = 0;
            }
        }
        resourceStrings = results;
    }

    @Override
    protected void doUpgrade(final Session databaseSession)
    {
        final String PREFIX_OLD = resourceStrings[5];
        // Loading by prefix first lets the loop below keep any value already in the database
        // instead of overwriting it.
        ConfigurationProperties existingParameters = ConfigurationProperties.loadFromDb(null, PREFIX_OLD, databaseSession);
        System.out.println(String.format(resourceStrings[7], existingParameters.size(), PREFIX_OLD));
        ConfigurationProperties pushToDBParams = new ConfigurationProperties();
        // The raw cast views the default key set as strings, and only keys carrying the prefix are
        // considered.
        for (String key : (Set<String>) (Set) ServerProperties.DEFAULT_PROPERTIES.keySet()) {
            if (key.startsWith(PREFIX_OLD)) {

                ConfigurationProperty existingProperty = existingParameters.getProperty(key);
                if (existingProperty != null) {
                    // Property already exists
                    System.out.println(String.format(resourceStrings[2],
                            key, existingProperty.getValue()));
                } else {
                    ConfigurationProperty property = ServerProperties.DEFAULT_PROPERTIES.get(key);
                    pushToDBParams.setProperty(property);
                    System.out.println(String.format(resourceStrings[3], key, property.getValue()));
                }
            }
        }
        // Nothing is written when every prefixed default already exists, so a repeated run only
        // logs.
        if (!pushToDBParams.isEmpty()) {
            System.out.println(String.format(resourceStrings[6], pushToDBParams.size()));
            DatabaseInitJob.insertConfigurationParameters(databaseSession, pushToDBParams);
        } else {
            System.out.println(String.format(resourceStrings[4]));
        }
    }

    /**
     * A one-character chunk gets an extra XOR with 148 before decryptString, while longer chunks
     * pass through unchanged.
     */
    private static char[] prepareChars(final String encodedText) {
        final char[] chars = encodedText.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 148;
        }
        return chars;
    }

    /**
     * Each char is XORed with a value picked by its index modulo 7 and combined with the seed. For
     * example, index 0 with seed 23 uses 75 ^ 23 = 92, and index 7 reuses that value. The array is
     * changed in place, and the result is interned.
     */
    private static String decryptString(int seed, final char[] chars) {
        final int numChars = chars.length;
        for (int i = 0; i < numChars; i++) {
            int keyValue = 0;
            switch (i % 7) {
                case 0:
                    keyValue = 75;
                    break;
                case 1:
                    keyValue = 4;
                    break;
                case 2:
                    keyValue = 190;
                    break;
                case 3:
                    keyValue = 57;
                    break;
                case 4:
                    keyValue = 172;
                    break;
                case 5:
                    keyValue = 191;
                    break;
                default:
                    keyValue = 148;
            }
            int xorValue = keyValue ^ seed;
            chars[i] ^= xorValue;
        }
        return new String(chars).intern();
    }

}
