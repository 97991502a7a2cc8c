/*
 * Acts as a thread's uncaught-exception handler. It writes the failing throwable at error level to
 * LoggerHolder's static application logger, under one fixed message that is built when the class
 * loads.
 */
package scanserver.managers;

class ExceptionLogger implements Thread.UncaughtExceptionHandler {
    final LoggerHolder loggerHolder;
    ExceptionLogger(LoggerHolder loggerHolder) {
        this.loggerHolder = loggerHolder;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Goes through the static LoggerHolder.applicationLogger rather than the loggerHolder
        // field, and the thread t is not part of the logged entry.
        LoggerHolder.applicationLogger.error(errorMessage, e);
    }

    private static final String errorMessage;

    // The message is stored XOR-encoded and decoded once at class load.
    static {
        errorMessage = new String(decodeChars(0x6f, "".toCharArray())).intern();
    }

    /**
     * XORs each char in place with a key picked by i % 7 and mixed with offset, so index 8 uses
     * case 1: 0x1a ^ 0x6f = 0x75.
     */
    private static char[] decodeChars(int offset, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int keyPart;
            switch (i % 7) {
                case 0:
                    keyPart = 0x45;
                    break;
                case 1:
                    keyPart = 0x1a;
                    break;
                case 2:
                    keyPart = 0x09;
                    break;
                case 3:
                    keyPart = 0x4c;
                    break;
                case 4:
                    keyPart = 0x50;
                    break;
                case 5:
                    keyPart = 0x0d;
                    break;
                default:
                    keyPart = 0x60;
                    break;
            }
            chars[i] ^= keyPart ^ offset;
        }

        return chars;
    }
}
