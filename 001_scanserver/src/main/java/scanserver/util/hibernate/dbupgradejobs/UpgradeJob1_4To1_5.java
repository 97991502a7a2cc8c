/*
 * Runs a database upgrade inside one Hibernate transaction. First, a native statement must change
 * exactly one row. Next, each User returned by query lookupStrings[2] with a non-empty password
 * has that password replaced by a digest of its bytes, converted by MD5Checksum.getHexString.
 * Finally, a second native statement must also change exactly one row before commit. Any failure
 * rolls back, is wrapped in a RuntimeException, and the session is closed in every case.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.hibernate.FlushMode;
import org.hibernate.Session;

import scanclient.model.auth.User;
import scanclient.util.MD5Checksum;

import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HibernateJob;

public class UpgradeJob1_4To1_5 extends HibernateJob {
  // Encoded string table in two parts, each decoded with its own key.
  private static final String[] lookupStrings;
  static {
    // Same length-prefixed layout as a single table, starting at length 98 with key 0x2B. When the
    // first part runs out, the loop restarts on the second part with initial length 5 and key
    // 0xAA, and keeps filling ss from the same index j.
    String str = "";
    int i = -1;
    int n = str.length();
    char ch = (char)98;
    String[] ss = new String[7];
    int j = 0;
    int key = 0x2B;
    boolean secondPart = false;
    while (true) {
      i++;
      String a = str.substring(i, i+ch);
      ss[j++] = decodeString(key, decodeChars(a));
      i += ch;
      if (i < n) {
        ch = str.charAt(i);
        continue;
      }
      if (secondPart) {
        break;
      }
      str = "";
      n = str.length();
      ch = (char)5;
      i = -1;
      key = 0xAA;
      secondPart = true;
    }
    lookupStrings = ss;
  }

  protected void execute() {
    MessageDigest md5;
    try {
      String s = lookupStrings[4];
      // Fails with NoSuchAlgorithmException when no provider supports that name; the exception is
      // rethrown unchecked with message lookupStrings[1].
      md5 = MessageDigest.getInstance(s);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(lookupStrings[1], e);
    }
    Session session = newSession();
    try {
      // With MANUAL flush, changes reach the database only at the explicit flush calls below,
      // which fixes the order of the writes.
      session.setFlushMode(FlushMode.MANUAL);
      session.beginTransaction();
      try {
        int r;
        String s;

        s = lookupStrings[0];
        r = session.createSQLQuery(s).executeUpdate();
        // Exactly one affected row is required; 0 or more aborts and rolls back the whole upgrade.
        if (r != 1) {
          s = lookupStrings[6];
          throw new RuntimeException(s);
        }
        session.flush();

        s = lookupStrings[2];
        Iterator it = session.createQuery(s).iterate();
        int i = 0;
        while (it.hasNext()) {
          User user = (User) it.next();
          String password = user.getPassword();
          if (password != null && !password.equals("")) {
            s = lookupStrings[5];
            // digest() also resets md5, so the same instance can hash the next user's password.
            byte[] bytes = md5.digest(password.getBytes(s));
            user.setPassword(MD5Checksum.getHexString(bytes));
          }
          i++;
          // Every 50 users, pending updates are written and the session is cleared to limit how
          // many User objects it holds. For example, with 120 users it flushes at 50 and 100, and
          // the last 20 go out in the flush after the loop.
          if (i % 50 == 0) {
            session.flush();
            session.clear();
          }
        }
        session.flush();

        s = lookupStrings[3];
        r = session.createSQLQuery(s).executeUpdate();
        if (r != 1) {
          s = lookupStrings[6];
          throw new RuntimeException(s);
        }
        session.flush();

        session.getTransaction().commit();
      } catch (Exception e) {
        // Rolls back before rethrowing so no partial change is committed; the outer catch then
        // wraps the exception.
        SafeMethods.rollback(session.getTransaction());
        throw e;
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      SafeMethods.close(session);
    }
  }
/**
 * Only a one-char input is changed, by XOR with 0x84.
 */
private static char[] decodeChars(String s)
{
char[] cs = s.toCharArray();
if (cs.length < 2) {
cs[0] ^= (char)0x84;
}
return cs;
}
/**
 * Same position-cycled XOR as in the other classes, using this class's masks and the caller's key
 * (0x2B or 0xAA), then intern().
 */
private static String decodeString(int key, char[] cs)
{
for (int i = 0, ilim = cs.length; i < ilim; ++i) {
int mask;
switch (i % 7) {
case 0: mask = 0x14; break;
case 1: mask = 0x5A; break;
case 2: mask = 0x8F; break;
case 3: mask = 0x95; break;
case 4: mask = 0xE5; break;
case 5: mask = 0xF2; break;
default: mask = 0x84; break;
}
cs[i] = (char)(cs[i] ^ (key ^ mask));
}
return new String(cs).intern();
}
}
