package scanserver.managers;

class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    final BatchUploadThread2 owner;

    static final private String message;

    UncaughtExceptionLogger(BatchUploadThread2 owner) {
        this.owner = owner;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        BatchUploadThread2.log.error(message, e);
    }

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
}
