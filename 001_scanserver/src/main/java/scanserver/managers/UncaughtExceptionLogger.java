package scanserver.managers;

/**
 * {@link java.lang.Thread.UncaughtExceptionHandler} implementation that logs uncaught exceptions
 */
class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

    final ScanManager scanManager;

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

    UncaughtExceptionLogger(ScanManager scanManager) {
        this.scanManager = scanManager;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ScanManager.logger.error(MESSAGE, e);
    }
}
