/*
 * Handles the end of a web session by deleting the matching stored UserSession record, and only
 * logs on session creation. On destruction it checks whether the session has really timed out,
 * then reuses the thread's Hibernate session or opens its own. The transaction is committed,
 * rolled back and closed only when this listener opened the session. Log texts and the attribute
 * key come from the messages table, which the static initializer fills once at class load.
 */
package scanserver;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import daltetec.util.SafeMethods;

import scanserver.model.UserSession;
import scanserver.util.hibernate.HibernateUtil;

public class WebSessionLifecycleListener implements HttpSessionListener {
  private static Logger LOG;
  private static final String[] messages;

  /**
   * Creates the logger on first use and caches it in LOG.
   */
  private static Logger logger() {
    if (LOG == null) {
      LOG = LogManager.getLogger(WebSessionLifecycleListener.class);
    }
    return LOG;
  }

  @Override
  public void sessionCreated(final HttpSessionEvent event) {
    logger().debug(messages[2], event.getSession().getId());
  }

  @Override
  public void sessionDestroyed(final HttpSessionEvent event) {
    logger().debug(messages[5], event.getSession().getId());

    // The interval is in seconds and access times are in milliseconds, hence the factor of 1000.
    final int intervalSecs = event.getSession().getMaxInactiveInterval();
    // If the timeout has not yet passed, for example last access at t with an interval of 1800 and
    // the current time before t + 1,800,000, the session ended some other way and no record is
    // deleted.
    if (event.getSession().getLastAccessedTime() + intervalSecs * 1000 > System.currentTimeMillis()) {
      logger().debug(messages[4], event.getSession().getId());
      return;
    }

    boolean ownSession = false;
    // Reuses a session already bound to the current thread, so the delete joins the caller's
    // transaction.
    Session session = HibernateUtil.getThreadSession();
    if (session == null) {
      session = HibernateUtil.openThreadSession();
      ownSession = true;
    }

    try {
      // The transaction is started only when this listener opened the session; otherwise it
      // belongs to the caller.
      if (ownSession) {
        session.beginTransaction();
      }
      try {
        final HttpSession sess = event.getSession();
        // The session attribute named by messages[6] holds the UUID that links the web session to
        // its UserSession row.
        final UserSession us = StringTable.findSessionByUuid((String) sess.getAttribute(messages[6]));
        if (us != null) {
          logger().info(messages[1], us.getSessionId(), us.getUser().getFullUserName());
          StringTable.deleteSession(us);
        }
        else {
          logger().debug(messages[0], event.getSession().getId());
        }
        if (ownSession) {
          session.getTransaction().commit();
        }
      }
      catch (Exception e) {
        logger().error(messages[3], e);
        if (ownSession) {
          SafeMethods.rollback(session.getTransaction());
        }
        else {
          // When the session belongs to the caller, the error is rethrown so the caller decides
          // whether to roll back.
          throw new RuntimeException(e);
        }
      }
    }
    finally {
      // Only a session opened here is closed; a borrowed thread session stays open for its owner.
      if (ownSession) {
        HibernateUtil.closeThreadSession();
      }
    }
  }

  /**
   * Prepares a chunk for decode; only single-character chunks get an extra XOR first.
   */
  private static char[] toChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0xa4;
    }
    return chars;
  }

  // XOR-decodes one message chunk with the given key and a position-dependent mask
  private static String decode(final int key, final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 24;
          break;
        case 1:
          mask = 25;
          break;
        case 2:
          mask = 239;
          break;
        case 3:
          mask = 250;
          break;
        case 4:
          mask = 48;
          break;
        case 5:
          mask = 226;
          break;
        default:
          mask = 164;
          break;
      }
      // Each character is XORed with the key combined with the mask for its position, and the
      // masks repeat every seven characters.
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }

  // Builds the message table from length-prefixed encoded chunks
  static {
    // Each chunk is prefixed by its length. Chunks are decoded with key 165 until the first input
    // ends, then the second input is read with key 232 before the table is published.
    final String[] decoded = new String[7];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '.';
    int pos = -1;
    outer:
    while (true) {
      int key = 165;
      pos++;
      String chunk = encoded.substring(pos, pos + chunkLength);
      int pass = -1;
      while (true) {
        final String plain = decode(key, toChars(chunk));
        switch (pass) {
          case 0:
            decoded[count++] = plain;
            if ((pos += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(pos);
              break;
            }
            messages = decoded;
            break outer;
          default:
            decoded[count++] = plain;
            if ((pos += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(pos);
              continue outer;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '-';
            pos = -1;
            break;
        }
        key = 232;
        pos++;
        chunk = encoded.substring(pos, pos + chunkLength);
        pass = 0;
      }
    }
  }

}
