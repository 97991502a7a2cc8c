/*
 * Holds the claims of a JWT for a mobile client: issuer, subject, system id, domain, client id,
 * user id, creation time and a license flag that starts true. The private constructor fills them
 * from the scanner, customer, client id and authenticated user, and stamps the creation time. The
 * shown code offers only getters, no setters.
 */
package scanserver.restapi;

import scanclient.model.auth.User;

public class MobileResourceV1$Jwt {
  private String iss;
  private String sub;
  private String it_systemId;
  private String it_domain;
  private String it_clientId;
  private long it_userId;
  private long it_createdAt;
  private boolean it_licValid = true;

  public MobileResourceV1$Jwt() {
  }

  /**
   * Built once at class load by XOR-decoding a constant, so every token from the private
   * constructor carries the same issuer.
   */
  private static final String defaultIssuer = decode(177, toXorChars(""));

  private static char[] toXorChars(String j) {
    char[] c = j.toCharArray();
    // Only input shorter than two chars gets this extra XOR on its first char; longer input
    // reaches decode unchanged.
    if (c.length < 2) c[0] ^= 0x57;
    return c;
  }

  // XOR each char with the key and a mask cycling over seven values
  private static String decode(int key, char[] chars) {
    int n = chars.length;
    for (int i = 0; n > i; ++i) {
      int mask;
      switch (i % 7) {
        case 0: mask = 248; break;
        case 1: mask = 222; break;
        case 2: mask = 198; break;
        case 3: mask = 26; break;
        case 4: mask = 197; break;
        case 5: mask = 87; break;
        default: mask = 87; break;
      }
      // Key and mask combine first: at i=0, 177 ^ 248 = 73, which then XORs the char.
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }

  private MobileResourceV1$Jwt(final String scannerId, final String customerName, final String clientId, final User authenticatedUser) {
    iss = defaultIssuer;
    it_clientId = clientId;
    it_createdAt = System.currentTimeMillis();
    it_domain = customerName;
    it_systemId = scannerId;
    // The user must not be null, or this call throws NullPointerException.
    it_userId = authenticatedUser.getId();
    sub = authenticatedUser.getFullUserName();
  }

  public String getIss() { return iss; }

  public String getSub() { return sub; }

  public String getIt_systemId() { return it_systemId; }

  public String getIt_domain() { return it_domain; }

  public String getIt_clientId() { return it_clientId; }

  public long getIt_userId() { return it_userId; }

  public long getIt_createdAt() { return it_createdAt; }

  public boolean isIt_licValid() { return it_licValid; }
}
