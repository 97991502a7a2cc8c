/*
 * Checks that the schema version stored in the database matches the version constant the client
 * side expects, and throws a RuntimeException when they differ. run reads the database URL and
 * password through the listener's database configuration, asks PersistenceUtil for the schema
 * version, and compares the two by exact string equality. The property key and the message pieces
 * come from a three-entry string table that the static initializer fills once, when the class
 * loads.
 */
package scanserver;

import scanclient.comm.ConfigConst;

import scanserver.util.PersistenceUtil;

/**
 * A quick sanity check that DB version matches client version.
 */
class DbSchemaVersionCheck implements Runnable {

    /**
     * Owner of the database configuration; run reads it through the static accessor for each of
     * its three lookups.
     */
    final WebAppLifecycleListener webAppLifecycleListener;
    private static final String[] STRINGS;

    // Decodes the packed string table: each chunk's length is stored in the character preceding it
    static {
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int length = packed.length();
        // The first chunk's length is given here, because no character precedes the first chunk in
        // the table.
        char chunkLength = '\u0013';
        int pos = -1;
        // Each pass steps over the length character, decodes the chunk after it, then reads the
        // next chunk's length from the character that follows; the loop ends once the position
        // reaches the end of the table.
        while (true) {
            pos++;
            // toChars gives decode a fresh array, which decode overwrites in place before building
            // the string.
            strings[index++] = decode(165, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = strings;
    }

    DbSchemaVersionCheck(WebAppLifecycleListener webAppLifecycleListener) {
        this.webAppLifecycleListener = webAppLifecycleListener;
    }

    @Override
    public void run() {
        String dbUrl = WebAppLifecycleListener.getDbConfig(webAppLifecycleListener).getProperty(STRINGS[0]);

        String dbPass = PersistenceUtil.getDatabasePassword(WebAppLifecycleListener.getDbConfig(webAppLifecycleListener));

        // Password and URL are resolved before the version lookup, because getDbSchemaVersion
        // takes both along with the configuration.
        String dbVersion = PersistenceUtil.getDbSchemaVersion(WebAppLifecycleListener.getDbConfig(webAppLifecycleListener), dbUrl, dbPass);

        // equals is called on the value from the database, so getDbSchemaVersion must return a
        // non-null string here.
        if (!dbVersion.equals(ConfigConst.DBVERSION)) {
            // The message is table entry 2, then the database version, then entry 1, then the
            // expected version.
            throw new RuntimeException(STRINGS[2] + dbVersion + STRINGS[1] + ConfigConst.DBVERSION + "");
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character chunk gets an extra XOR with a fixed mask before decode sees it.
        if (chars.length < 2) {
            chars[0] ^= 0xf3;
        }
        return chars;
    }

    private static String decode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through seven values by position, so index 8 uses the key for i % 7
            // == 1, which is 95; with seed 165 that character is XORed with 165 ^ 95 = 250.
            switch (i % 7) {
                case 0:
                    key = 234;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 177;
                    break;
                case 3:
                    key = 23;
                    break;
                case 4:
                    key = 240;
                    break;
                case 5:
                    key = 191;
                    break;
                default:
                    key = 243;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
