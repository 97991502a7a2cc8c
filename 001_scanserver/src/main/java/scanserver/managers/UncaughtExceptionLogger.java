/*
 * Thread uncaught-exception handler that logs the throwable with the logger of the owner it was
 * built for: the upload thread's log when given a BatchUploadThread2, otherwise ScanManager's
 * logger. The two message formats are built once, when the class loads, by XORing each character
 * of a stored string with a fixed value combined with a seven-entry repeating key.
 */
package scanserver.managers;

/**
 * {@link java.lang.Thread.UncaughtExceptionHandler} implementation that logs uncaught exceptions
 */
class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    final ScanManager scanManager;
    /**
     * Each constructor sets exactly one of scanManager and owner; uncaughtException tests owner to
     * choose the logger.
     */
    final BatchUploadThread2 owner;

    /**
     * Log message format, stored encoded and decoded when the class is loaded
     */
    private static final String MESSAGE;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 15;
                    break;
                case 5:
                    key = 97;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (79 ^ key));
        }
        MESSAGE = new String(chars).intern();
    }

    /**
     * Format used for upload-thread errors; MESSAGE is used for scan errors.
     */
    static final private String message;

    static {
        {
            String encoded = "";
            {
                int[] mask = {16, 22, 23, 70, 87, 14, 16};
                char[] a = encoded.toCharArray();
                for (int o = 0; o < a.length; o++) {
                    a[o] = (char) (a[o] ^ (46 ^ mask[o % 7]));
                }
                message = new String(a) .intern();
            }
        }
    }

    UncaughtExceptionLogger(ScanManager scanManager) {
        this.scanManager = scanManager;
        this.owner = null;
    }

    UncaughtExceptionLogger(BatchUploadThread2 owner) {
        this.scanManager = null;
        this.owner = owner;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The thread argument is not logged; only the throwable is passed, with the chosen format.
        if (owner != null) {
            BatchUploadThread2.log.error(message, e);
        } else {
            ScanManager.logger.error(MESSAGE, e);
        }
    }
}
