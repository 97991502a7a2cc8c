/*
 * Listens for ClassificationManager entries leaving the string-keyed cache. It only writes a debug
 * line with the entry's key and removal cause and does nothing else with the removed manager. The
 * format template is built once, when the class loads.
 */
package scanserver.dispatcher.core;

import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import daltetec.cognition.classification.ClassificationManager;

class DispatcherWorker$2 implements RemovalListener<String, ClassificationManager> {
    final DispatcherWorker worker;
    /**
     * A format template with two slots, filled by the key and then the removal cause.
     */
    private static final String classifierRemovalLog = DispatcherWorker$2.decodeString(24, DispatcherWorker$2.toXorChars(""));

    DispatcherWorker$2(DispatcherWorker dispatcherWorker) {
        this.worker = dispatcherWorker;
    }

    @Override
    public void onRemoval(RemovalNotification<String, ClassificationManager> removalNotification) {
        // The guard skips building the formatted string when debug logging is off.
        if (DispatcherWorker.getLogger().isDebugEnabled()) {
            DispatcherWorker.getLogger().debug(String.format(classifierRemovalLog, removalNotification.getKey(), removalNotification.getCause()));
        }
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            cArray[0] = (char)(cArray[0] ^ 0x5C);
        }
        return cArray;
    }

    // XORs each char with the seed and a key picked by position modulo 7.
    private static String decodeString(int n, char[] cArray) {
        int n2 = cArray.length;
        int n3 = n;
        for (int i2 = 0; i2 < n2; ++i2) {
            cArray[i2] = (char)(cArray[i2] ^ n3 ^ (i2 % 7 != 0 ? (i2 % 7 != 1 ? (i2 % 7 != 2 ? (i2 % 7 != 3 ? (i2 % 7 != 4 ? (i2 % 7 != 5 ? 92 : 192) : 123) : 87) : 219) : 221) : 37));
        }
        return new String(cArray).intern();
    }
}
