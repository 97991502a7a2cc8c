package scanserver.restapi;

public class MobileResourceV1$JwsHeader {
  private String alg;
  private String typ;
  private final static String[] STRINGS;
  static {
    String[] strings = new String[2];
    int index = 0;
    String packed = "";
    int length = "".length();
    char chunkLength = '\u0005';
    int pos = -1;
    while (true) {
      pos++;
      strings[index++] = decode(105, toXorChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) >= length) break;
      chunkLength = packed.charAt(pos);
    }
    STRINGS = strings;
  }

  public MobileResourceV1$JwsHeader() {
    alg = STRINGS[0];
    typ = STRINGS[1];
  }

  private static char[] toXorChars(String j) {
    char[] c = j.toCharArray();
    if (c.length < 2) c[0] ^= 0xa1;
    return c;
  }

  // XOR each char with the key and a mask cycling over seven values
  private static String decode(int key, char[] chars) {
    int n = chars.length;
    for (int i = 0; n > i; ++i) {
      int mask;
      switch (i % 7) {
        case 0: mask = 226; break;
        case 1: mask = 113; break;
        case 2: mask = 49; break;
        case 3: mask = 133; break;
        case 4: mask = 106; break;
        case 5: mask = 232; break;
        default: mask = 161; break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
