/*
 * Listens on a shared multicast socket until an IOException ends the loop. It prints each datagram
 * not sent from the local host, prefixed by the first string-table entry and decoded with the
 * charset named by the second entry. The static block fills the two-entry table once, when the
 * class initializes, using toChars and decode.
 */
package scanserver.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;

final class MulticastReceiver implements Runnable {
    private static final String[] strings;

    final MulticastSocket socket;
    final String localHostName;

    MulticastReceiver(MulticastSocket multicastSocket, String str) {
        this.socket = multicastSocket;
        this.localHostName = str;
    }

    @Override
    public void run() {
        try {
            // One 1024-byte buffer is reused for every receive; longer datagrams are truncated to
            // fit it.
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            while (true) {
                this.socket.receive(packet);
                // Skips datagrams whose sender resolves to the local host name, so this host's own
                // messages are not printed; getHostName may do a reverse lookup for each packet.
                if (!packet.getAddress().getHostName().equals(this.localHostName)) {
                    System.out.println(new StringBuilder(strings[0]).append(new String(packet.getData(), packet.getOffset(), packet.getLength(), strings[1])).toString());
                }
            }
        } catch (IOException err) {
            err.printStackTrace(System.err);
        }
    }

    private static char[] toChars(final String str) {
        char[] result = str.toCharArray();
        if (result.length < 2) {
            result[0] = (char) (result[0] ^ 137);
        }
        return result;
    }

    /**
     * XORs each character with the key, then with a constant chosen by index modulo 7, then
     * interns the result.
     */
    private static String decode(final int initialKey, final char[] chars) {
        char[] result = chars;
        int key = initialKey;
        for (int i = 0; i < result.length; i++) {
            result[i] = (char) (result[i] ^ key);
            switch (i % 7) {
                case 0:
                    result[i] = (char) (result[i] ^ 244);
                    break;
                case 1:
                    result[i] = (char) (result[i] ^ 102);
                    break;
                case 2:
                    result[i] = (char) (result[i] ^ 31);
                    break;
                case 3:
                    result[i] = (char) (result[i] ^ 3);
                    break;
                case 4:
                    result[i] = (char) (result[i] ^ 248);
                    break;
                case 5:
                    result[i] = (char) (result[i] ^ 193);
                    break;
                default:
                    result[i] = (char) (result[i] ^ 137);
            }
        }
        return new String(result).intern();
    }

    // string table: packed entries, each prefixed by its length (the first length is fixed)
    static {
        // The first entry takes 10 characters starting at position 0. pos then lands on the
        // character after that entry, whose value is the next entry's length, and pos++ steps past
        // it. Example: entry 0 spans 0 to 9, charAt(10) gives a length n, and entry 1 spans 11 to
        // 10+n.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 10;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(76, toChars(packed.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
    }
}
