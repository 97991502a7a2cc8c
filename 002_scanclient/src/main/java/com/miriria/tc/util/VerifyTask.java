/*
 * Runs a RemoteVerifier check off the caller's thread. After any exception it retries every ten
 * seconds, until an attempt returns or the verifier is cancelled. A returned result goes to the
 * listener once; an error thrown by the listener is logged, not retried. MESSAGES is built by the
 * same length-prefixed XOR scheme as in RemoteVerifier, with its own key and masks.
 */
package com.miriria.tc.util;

class VerifyTask implements Runnable {

    final RemoteVerifier.ResultListener listener;
    final RemoteVerifier verifier;
    private static final String[] MESSAGES;

    static {
        String[] strings = new String[2];
        int index = 0;
        String chunk = "";
        char length = (char) 29;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = chunk.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (68 ^ mask(i % 7)));
            }
            strings[index++] = new String(chars).intern();
            pos += length;
            if (pos >= chunk.length()) {
                break;
            }
            length = chunk.charAt(pos);
        }
        MESSAGES = strings;
    }

    private static int mask(int position) {
        switch (position) {
            case 0:
                return 77;
            case 1:
                return 251;
            case 2:
                return 160;
            case 3:
                return 24;
            case 4:
                return 201;
            case 5:
                return 109;
            default:
                return 16;
        }
    }


    VerifyTask(RemoteVerifier verifier, RemoteVerifier.ResultListener listener) {
        this.verifier = verifier;
        this.listener = listener;
    }


    @Override
    public void run() {
        // Checked only between attempts, so cancel never cuts a request short.
        while (!verifier.cancelled) {
            boolean result;
            try {
                result = verifier.verifyRemote();
            } catch (Exception e) {
                RemoteVerifier.log.error(MESSAGES[0], e);
                try {
                    // An interrupt ends the wait early, and the loop then rechecks cancelled.
                    Thread.sleep(10000);
                } catch (InterruptedException ignored) {
                }

                continue;
            }

            try {
                listener.onResult(result);
            } catch (Throwable th) {
                RemoteVerifier.log.error(MESSAGES[1], th);
            }

            // Exits after one delivery, even when the listener threw.
            break;
        }
    }
}
