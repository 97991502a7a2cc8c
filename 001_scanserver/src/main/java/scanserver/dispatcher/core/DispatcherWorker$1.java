/*
 * Supplies the loader for a Guava cache that maps a string key to a ClassificationManager. On a
 * cache miss it builds a new manager from the key and gives it a callback that passes each (zone,
 * image) pair to the owning worker's evaluate method. When debug logging is on, it logs the start
 * and the duration of the load. Both log templates are built once, in the static initializer.
 */
package scanserver.dispatcher.core;

import com.google.common.cache.CacheLoader;

import daltetec.cognition.classification.ClassificationManager;

class DispatcherWorker$1 extends CacheLoader<String, ClassificationManager> {
    /**
     * The worker that owns the cache; the classification callback created in load calls back into
     * it.
     */
    final DispatcherWorker worker;
    /**
     * Two format templates: index 1 takes only the key, and index 0 takes the key and the elapsed
     * milliseconds.
     */
    private static final String[] messages;

    static {
        String[] strArray = new String[2];
        int n = 0;
        String string = "";
        int n2 = "".length();
        char c2 = '8';
        int n3 = -1;
        // The packed string holds length-prefixed chunks, each decoded into one message.
        while (true) {
            n3++;
            strArray[n++] = DispatcherWorker$1.decodeString(59, DispatcherWorker$1.toXorChars(string.substring(n3, n3 + c2)));
            if ((n3 += c2) >= n2) break;
            c2 = string.charAt(n3);
        }
        messages = strArray;
    }

    DispatcherWorker$1(DispatcherWorker dispatcherWorker) {
        super();
        this.worker = dispatcherWorker;
    }

    @Override
    public ClassificationManager load(String string) throws Exception {
        // The start time is read before the debug check, so it is taken even when debug logging is
        // off.
        long l = System.currentTimeMillis();
        if (DispatcherWorker.getLogger().isDebugEnabled()) {
            DispatcherWorker.getLogger().debug(String.format(messages[1], string));
        }
        DispatcherWorker dispatcherWorker = this.worker;
        // The worker is copied to a local so the lambda captures the worker, not this loader.
        ClassificationManager classificationManager = new ClassificationManager(string, (zone, image) -> dispatcherWorker.evaluate(zone, image));
        if (DispatcherWorker.getLogger().isDebugEnabled()) {
            // The elapsed time is now minus the start; for example, starting at 1000 ms and
            // finishing at 1040 ms logs 40.
            DispatcherWorker.getLogger().debug(String.format(messages[0], string, System.currentTimeMillis() - l));
        }
        return classificationManager;
    }

    /**
     * Only an array of fewer than two chars has its first char XORed with the fixed mask; longer
     * arrays come back unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            cArray[0] = (char)(cArray[0] ^ 0x99);
        }
        return cArray;
    }

    // XORs each char with the seed and a key picked by position modulo 7.
    private static String decodeString(int n, char[] cArray) {
        int n2 = cArray.length;
        int n3 = n;
        for (int i2 = 0; i2 < n2; ++i2) {
            cArray[i2] = (char)(cArray[i2] ^ n3 ^ (i2 % 7 != 0 ? (i2 % 7 != 1 ? (i2 % 7 != 2 ? (i2 % 7 != 3 ? (i2 % 7 != 4 ? (i2 % 7 != 5 ? 153 : 8) : 146) : 42) : 19) : 93) : 16));
        }
        // Interning lets equal decoded strings share one instance.
        return new String(cArray).intern();
    }
}
