/*
 * Listens for RegistrationTrainData entries, keyed by File, leaving a Guava cache. When debug
 * logging is enabled it logs the file key and the removal cause and does nothing else with the
 * evicted data. The message template is decoded once, when the class is initialised.
 */
package scanserver.dispatcher.core;

import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import java.io.File;

import daltetec.cognition.registration.RegistrationTrainData;

class DispatcherWorker$4 implements RemovalListener<File, RegistrationTrainData> {
    final DispatcherWorker worker;
    /**
     * The template takes the file key first and the removal cause second.
     */
    private static final String fileRemovalLog = DispatcherWorker$4.decodeString(98, DispatcherWorker$4.toXorChars(""));

    DispatcherWorker$4(DispatcherWorker dispatcherWorker) {
        this.worker = dispatcherWorker;
    }

    @Override
    public void onRemoval(RemovalNotification<File, RegistrationTrainData> removalNotification) {
        if (DispatcherWorker.getLogger().isDebugEnabled()) {
            DispatcherWorker.getLogger().debug(String.format(fileRemovalLog, removalNotification.getKey(), removalNotification.getCause()));
        }
    }

    private static char[] toXorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length < 2) {
            cArray[0] = (char)(cArray[0] ^ 0x72);
        }
        return cArray;
    }

    // XORs each char with the seed and a key picked by position modulo 7.
    private static String decodeString(int n, char[] cArray) {
        int n2 = cArray.length;
        int n3 = n;
        for (int i2 = 0; i2 < n2; ++i2) {
            cArray[i2] = (char)(cArray[i2] ^ n3 ^ (i2 % 7 != 0 ? (i2 % 7 != 1 ? (i2 % 7 != 2 ? (i2 % 7 != 3 ? (i2 % 7 != 4 ? (i2 % 7 != 5 ? 114 : 88) : 84) : 12) : 218) : 237) : 70));
        }
        return new String(cArray).intern();
    }
}
