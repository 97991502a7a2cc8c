/*
 * Runs as a shutdown hook: it prints a fixed message, then leaves the multicast group on the
 * socket it was given and sends any IOException's stack trace to standard error. The message is
 * built once, when the class initializes, by passing a literal through toChars and decode.
 */
package scanserver.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;

final class MulticastLeaveHook implements Runnable {
    private static final String message = decode(156, toChars(""));
    final MulticastSocket socket;
    final InetAddress address;

    MulticastLeaveHook(MulticastSocket multicastSocket, InetAddress inetAddress) {
        this.socket = multicastSocket;
        this.address = inetAddress;
    }

    @Override
    public void run() {
        System.out.println(message);
        try {
            this.socket.leaveGroup(this.address);
        } catch (IOException err) {
            err.printStackTrace(System.err);
        }
    }

    /**
     * A one-character input has its character XORed with 18 before decode runs; longer inputs pass
     * through unchanged.
     */
    private static char[] toChars(final String str) {
        char[] result = str.toCharArray();
        if (result.length < 2) {
            result[0] = (char) (result[0] ^ 18);
        }
        return result;
    }

    /**
     * XORs each character in place with the initial key, then with one of seven constants picked
     * by index modulo 7, and interns the result.
     */
    private static String decode(final int initialKey, final char[] chars) {
        char[] result = chars;
        int key = initialKey;
        for (int i = 0; i < result.length; i++) {
            result[i] = (char) (result[i] ^ key);
            switch (i % 7) {
                case 0:
                    result[i] = (char) (result[i] ^ 135);
                    break;
                case 1:
                    result[i] = (char) (result[i] ^ 147);
                    break;
                case 2:
                    result[i] = (char) (result[i] ^ 57);
                    break;
                case 3:
                    result[i] = (char) (result[i] ^ 169);
                    break;
                case 4:
                    result[i] = (char) (result[i] ^ 199);
                    break;
                case 5:
                    result[i] = (char) (result[i] ^ 231);
                    break;
                default:
                    result[i] = (char) (result[i] ^ 18);
            }
        }
        return new String(result).intern();
    }
}
