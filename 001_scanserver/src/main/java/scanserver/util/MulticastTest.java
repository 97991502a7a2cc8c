/*
 * Command-line tool that joins a multicast group, announces itself once, then sends a numbered
 * message every second. Host and port default to a string-table entry and 1234, and the first and
 * second arguments replace them. A daemon MulticastReceiver thread prints messages from other
 * hosts, and a MulticastLeaveHook registered as a shutdown hook leaves the group on exit. All text
 * comes from a twelve-entry table filled by the static initializer.
 */
package scanserver.util;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastTest {

  public static void main(String[] args) throws Exception {
    // A first argument ending in one particular table entry prints three lines and exits without
    // joining.
    if (args.length > 0 && args[0].endsWith(strings[8])) {
      System.out.println(strings[7]);
      System.out.println(strings[3]);
      System.out.println(strings[4]);
      System.exit(0);
    }

    String host = strings[5];
    int port = 1234;
    if (args.length > 0)
      host = args[0];
    if (args.length > 1)
      port = Integer.parseInt(args[1]);

    System.out.println(strings[11] + host + strings[6] + port);

    final InetAddress address = InetAddress.getByName(host);
    final MulticastSocket socket = new MulticastSocket(port);
    // Passing true asks the socket to disable loopback of its own sends; the receiver also filters
    // by host name.
    socket.setLoopbackMode(true);

    // A TTL of 1 keeps datagrams on the local network segment.
    socket.setTimeToLive(1);
    socket.joinGroup(address);

    String localHostName = InetAddress.getLocalHost().getHostName();
    byte[] initialMessage = (strings[2] + localHostName + strings[0]).getBytes(strings[9]);
    socket.send(new DatagramPacket(initialMessage, initialMessage.length, address, port));

    Thread reader = new Thread(new MulticastReceiver(socket, localHostName));

    // Marked as a daemon, so this thread does not keep the JVM running; the send loop below does.
    reader.setDaemon(true);
    reader.start();

    Runtime.getRuntime().addShutdownHook(new Thread(new MulticastLeaveHook(socket, address)));

    int i = 1;
    byte[] bytes;
    // The counter starts at 1 and rises by one per message. The loop has no exit condition and
    // runs until the process stops or a send or sleep throws.
    for (; ;) {
      bytes = (strings[1] + ( i++ ) + strings[10] + localHostName).getBytes(strings[9]);
      socket.send(new DatagramPacket(bytes, bytes.length, address, port));
      Thread.sleep(1000);
    }
  }
  private static final String[] strings;
  
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2)  chars[0] ^= 105;
    return chars;
  }
  
  private static String decode(int initialKey, char[] chars) {
    char[] result = chars;
    int key = initialKey;
    for (int i = 0, n = result.length; i < n; i++) {
      result[i] ^= key;
      switch (i % 7) {
        case 0:
          result[i] ^= 231;
          break;
        case 1:
          result[i] ^= 79;
          break;
        case 2:
          result[i] ^= 12;
          break;
        case 3:
          result[i] ^= 147;
          break;
        case 4:
          result[i] ^= 5;
          break;
        case 5:
          result[i] ^= 227;
          break;
        default:
          result[i] ^= 105;
          break;
      }
    }
    return new String(result).intern();
  }
  
  // string table: two packed blocks, each entry prefixed by its length (the first length is fixed)
  static {
    // Two blocks fill consecutive slots of the array, the first decoded with key 212 from a first
    // length of 11, the second with key 241 from a first length of 6.
    String[] decoded = new String[12];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 11;
    int pos = -1;
    while (true) {
      pos++;
      decoded[count++] = decode(212, toChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) >= packedLength)
        break;
      chunkLength = packed.charAt(pos);
    }
    packed = "";
    packedLength = packed.length();
    chunkLength = 6;
    pos = -1;
    while (true) {
      pos++;
      decoded[count++] = decode(241, toChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) >= packedLength)
        break;
      chunkLength = packed.charAt(pos);
    }
    strings = decoded;
  }
}
