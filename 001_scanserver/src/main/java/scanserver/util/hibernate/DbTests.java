/*
 * Exercises concurrent calls to generateDbId against a database. 100 threads share one pooled data
 * source, one JdbcTemplate and one transaction manager, and each thread calls generateDbId 10,000
 * times for the same entity. generateDbId runs one statement, runs a second statement only when
 * the first touches no rows, then reads a long back, all inside one transaction. Statements,
 * connection settings, the thread-name prefix and messages come from three string tables that
 * static initialisers fill before main runs.
 */
package scanserver.util.hibernate;

import com.jolbox.bonecp.BoneCPDataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class DbTests {
  /**
   * Returns the long read by callbackStrings[1]. The TransactionTemplate commits only after the
   * callback returns and rolls back on a runtime exception, so the conditional second statement
   * and the read belong to one transaction.
   */
  private static long generateDbId(final DataSourceTransactionManager transactionManager,
                                   final JdbcTemplate jdbcTemplate, final String entity) throws Exception {
    return new TransactionTemplate(transactionManager)
        .execute(new TransactionCallback<Long>() {
          @Override
          public Long doInTransaction(TransactionStatus transactionStatus) {
            // update returns the affected row count. A count of 0 means callbackStrings[2] matched
            // nothing for this entity, so callbackStrings[0] runs before the read.
            if (jdbcTemplate.update(callbackStrings[2], entity) == 0) {
              jdbcTemplate.update(callbackStrings[0], entity);
            }
            return jdbcTemplate.queryForLong(callbackStrings[1], entity);
          }
        });
  }

  private static void test_generateDbid() throws Exception {
    String s = lookupStrings[0];
    BoneCPDataSource dataSource = new BoneCPDataSource();
    dataSource.setJdbcUrl(s);
    dataSource.setUsername(lookupStrings[2]);
    dataSource.setPassword("");
    // Two partitions of 1 to 10 connections each give 2 to 20 pooled connections, so the 100
    // threads below contend for at most 20 connections.
    dataSource.setPartitionCount(2);
    dataSource.setMinConnectionsPerPartition(1);
    dataSource.setMaxConnectionsPerPartition(10);
    dataSource.setAcquireIncrement(1);
    final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
    final DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
    // 100 threads times 10,000 iterations gives 1,000,000 calls, all on the same entity key
    // workerStrings[0].
    for (int t = 0; t < 100; t++) {
      final Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          for (int i = 0; i < 10000; i++) {
            try {
              generateDbId(transactionManager, jdbcTemplate, workerStrings[0]);
            } catch (Exception e) {
              // A failed call is printed and the loop continues, so one error does not end the
              // thread.
              e.printStackTrace();
            }
          }
          // Printed once per thread after its 10,000 calls, followed by the name set below.
          System.out.println(workerStrings[1] + Thread.currentThread().getName());
        }
      });
      thread.setName(lookupStrings[1] + t);
      thread.start();
    }
  }

  /**
   * Returns as soon as every thread has started; the JVM keeps running until these non-daemon
   * threads finish.
   */
  public static void main(String[] ignored) throws Exception {
    test_generateDbid();
  }

  // Encoded string tables, decoded once at class initialisation.
  private static final String[] lookupStrings;
  static {
    // Entries are laid out back to back. The first chunk's length is the initial ch, and each
    // later chunk is preceded by one char that holds its length. For example, the first chunk
    // spans 0..61, then charAt(62) gives the next length L, and the next chunk starts at 63.
    String str = "";
    int i = -1;
    int n = str.length();
    char ch = (char)62;
    String[] ss = new String[3];
    int j = 0;
    while (true) {
      i++;
      String a = str.substring(i, i+ch);
      String b = decodeString(0xAC, decodeChars(a));
      ss[j++] = b;
      i += ch;
      if (i >= n) {
        lookupStrings = ss;
        break;
      }
      ch = str.charAt(i);
    }
  }

  private static final String[] callbackStrings;
  static {
    String str = "";
    int i = -1;
    int n = str.length();
    char ch = (char)45;
    String[] ss = new String[3];
    int j = 0;
    while (true) {
      i++;
      String a = str.substring(i, i+ch);
      String b = decodeCallbackString(100, decodeCallbackChars(a));
      ss[j++] = b;
      i += ch;
      if (i >= n) {
        callbackStrings = ss;
        break;
      }
      ch = str.charAt(i);
    }
  }

  private static final String[] workerStrings;
  static {
    String str = "";
    int i = -1;
    int n = str.length();
    char ch = (char)10;
    String[] ss = new String[2];
    int j = 0;
    while (true) {
      i++;
      String a = str.substring(i, i+ch);
      String b = decodeWorkerString(41, decodeWorkerChars(a));
      ss[j++] = b;
      i += ch;
      if (i >= n) {
        workerStrings = ss;
        break;
      }
      ch = str.charAt(i);
    }
  }
/**
 * Only a one-char input is changed, by XOR with 0xDE; longer inputs pass through unchanged.
 */
private static char[] decodeChars(String s)
{
char[] cs = s.toCharArray();
if (cs.length < 2) {
cs[0] ^= (char)0xDE;
}
return cs;
}
/**
 * XORs each char in place with key ^ mask, where the mask cycles through seven values by position,
 * so index 8 uses the case-1 mask. intern() returns the canonical pooled instance.
 */
private static String decodeString(int key, char[] cs)
{
for (int i = 0, ilim = cs.length; i < ilim; ++i) {
int mask;
switch (i % 7) {
case 0: mask = 0x56; break;
case 1: mask = 0xE3; break;
case 2: mask = 0xF9; break;
case 3: mask = 0x36; break;
case 4: mask = 0x0A; break;
case 5: mask = 0x0F; break;
default: mask = 0xDE; break;
}
cs[i] = (char)(cs[i] ^ (key ^ mask));
}
return new String(cs).intern();
}
/**
 * Same rule as decodeChars, with its own XOR constant.
 */
private static char[] decodeCallbackChars(String s)
{
char[] cs = s.toCharArray();
if (cs.length < 2) {
cs[0] ^= (char)0xBF;
}
return cs;
}
/**
 * Same per-position XOR as decodeString, with a different seven-value mask cycle.
 */
private static String decodeCallbackString(int key, char[] cs)
{
for (int i = 0, ilim = cs.length; i < ilim; ++i) {
int mask;
switch (i % 7) {
case 0: mask = 0xC2; break;
case 1: mask = 0x87; break;
case 2: mask = 0x2B; break;
case 3: mask = 0xB4; break;
case 4: mask = 0xAD; break;
case 5: mask = 0xC5; break;
default: mask = 0xBF; break;
}
cs[i] = (char)(cs[i] ^ (key ^ mask));
}
return new String(cs).intern();
}
/**
 * Same rule as decodeChars, with its own XOR constant.
 */
private static char[] decodeWorkerChars(String s)
{
char[] cs = s.toCharArray();
if (cs.length < 2) {
cs[0] ^= (char)0x8E;
}
return cs;
}
/**
 * Same per-position XOR as decodeString, with its own mask cycle.
 */
private static String decodeWorkerString(int key, char[] cs)
{
for (int i = 0, ilim = cs.length; i < ilim; ++i) {
int mask;
switch (i % 7) {
case 0: mask = 0x4D; break;
case 1: mask = 0xB4; break;
case 2: mask = 0x34; break;
case 3: mask = 0x34; break;
case 4: mask = 0x4D; break;
case 5: mask = 0x50; break;
default: mask = 0x8E; break;
}
cs[i] = (char)(cs[i] ^ (key ^ mask));
}
return new String(cs).intern();
}
}
