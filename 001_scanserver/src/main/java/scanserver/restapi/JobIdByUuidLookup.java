/*
 * A Hibernate action that runs one native SQL query with the job UUID bound to a named parameter,
 * and returns the single numeric result as a Long, or null when there is no row. The query text
 * and the parameter name are STRINGS[0] and STRINGS[1], built once in the static block.
 */
package scanserver.restapi;

import org.hibernate.Session;

import scanserver.util.hibernate.HibernateUtil;

class JobIdByUuidLookup implements HibernateUtil.HbAction<Long> {
  final String jobUuid;
  final MobileResourceV1 outer;
  private final static String[] STRINGS;
  static {
    String[] strings = new String[2];
    int index = 0;
    String packed = "";
    int length = "".length();
    char chunkLength = ')';
    int pos = -1;
    // Each pass decodes the chunk of chunkLength chars after pos into the next slot. The char
    // right after a chunk gives the next chunk's length, and the loop ends once pos reaches the
    // packed length.
    while (true) {
      pos++;
      strings[index++] = decode(156, toXorChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) >= length) break;
      chunkLength = packed.charAt(pos);
    }
    STRINGS = strings;
  }

  JobIdByUuidLookup(final MobileResourceV1 outer0, final String uuid) {
    outer = outer0;
    jobUuid = uuid;
  }

  @Override
  public Long doAction(final Session s) throws Exception {
        // Casting to Number and calling longValue() accepts whichever numeric type the JDBC driver
        // returns, such as Integer or BigDecimal.
        Number longResult = (Number)s.createSQLQuery(STRINGS[0])
                .setString(STRINGS[1], jobUuid).uniqueResult();
    return longResult == null ? null : longResult.longValue();
  }

  private static char[] toXorChars(String j) {
    char[] c = j.toCharArray();
    if (c.length < 2) c[0] ^= 0x98;
    return c;
  }

  // XOR each char with the key and a mask cycling over seven values
  private static String decode(int key, char[] chars) {
    int n = chars.length;
    for (int i = 0; n > i; ++i) {
      int mask;
      switch (i % 7) {
        case 0: mask = 164; break;
        case 1: mask = 116; break;
        case 2: mask = 43; break;
        case 3: mask = 1; break;
        case 4: mask = 51; break;
        case 5: mask = 140; break;
        default: mask = 152; break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
