/*
 * Runnable that loads the configuration properties from the database using the server's default
 * properties and binds them into the naming context under the name in entry 0 of its string table.
 * Entry 1 prefixes a debug log of the loaded configuration; entry 2 is the message logged when
 * binding fails.
 */
package scanserver;

import javax.naming.NamingException;

import org.apache.logging.log4j.Logger;

import scanserver.util.hibernate.ConfigurationProperties;

class ConfigurationPropertiesLoader implements Runnable {

    final WebAppLifecycleListener webAppLifecycleListener;
    private static final String[] STRINGS;

    // Decodes the packed string table: each chunk's length is stored in the character preceding it
    static {
        // Three entries, one per chunk, each decoded with seed 78; the loop stops once the
        // position reaches the end of the packed text.
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int length = packed.length();
        char chunkLength = '\u0017';
        int pos = -1;
        while (true) {
            pos++;
            strings[index++] = decode(78, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        STRINGS = strings;
    }

    ConfigurationPropertiesLoader(WebAppLifecycleListener webAppLifecycleListener) {
        this.webAppLifecycleListener = webAppLifecycleListener;
    }

    @Override
    public void run() {
        ConfigurationProperties config =
        ConfigurationProperties.loadFromDb(ServerProperties.DEFAULT_PROPERTIES, null);

        Logger logger = WebAppLifecycleListener.getLogger();
        logger.debug(STRINGS[1] + config);

        try {
            // Binding happens after the debug log, so the loaded configuration is logged even when
            // binding fails.
            WebAppLifecycleListener.bindObject(webAppLifecycleListener, STRINGS[0], config);
        } catch (NamingException ex) {
            WebAppLifecycleListener.getLogger().error(STRINGS[2], ex);
            // The NamingException is rethrown unchecked, since run can't throw checked exceptions;
            // the task then ends with it.
            throw new RuntimeException(ex);
        }
    }

    /**
     * A one-character chunk gets an extra XOR before decode; longer chunks pass unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }

    /**
     * XORs each character with the seed combined with a value cycling every seven positions; the
     * array is changed in place, and the result interned.
     */
    private static String decode(int seed, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 188;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 216;
                    break;
                case 4:
                    key = 78;
                    break;
                case 5:
                    key = 42;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
