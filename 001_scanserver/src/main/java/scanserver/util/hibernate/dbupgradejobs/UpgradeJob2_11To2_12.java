/*
 * Upgrades the database schema record from one version to the next inside a single transaction.
 * execute first claims the start version, then reads a stored text body, has addFunction insert
 * two function bodies that are missing, and writes it back. Finally it moves the version to the
 * end value. Every SQL statement, parameter name and log text comes from the strings table, which
 * the static initializer fills before any method runs.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HibernateJob;

public class UpgradeJob2_11To2_12 extends HibernateJob {
	private static Logger logger = Logger.getLogger(UpgradeJob2_11To2_12.class);
	
	/**
	 * Filled from the strings table at class init and used as format arguments in the version
	 * updates.
	 */
	private static final String DB_VERSION_START, DB_VERSION_END;
	private static final String initNewBatchDialogForJob_body;
	private static final String isPasswordValid_body;

	protected void execute() {
		Session session = newSession();
		try {
			session.beginTransaction();
			try {
				// The update must touch exactly one row. Any other count means the stored version
				// did not match, so the job aborts before changing anything.
				if (session.createSQLQuery(String.format(strings[26], DB_VERSION_START, DB_VERSION_START)).executeUpdate() != 1)
					throw new RuntimeException(strings[23]);
				session.flush();
				
				logger.debug(strings[19]);
				// uniqueResult yields null when no row matches; a null or empty body skips the
				// rewrite but still advances the version.
				String body = (String) session.createSQLQuery(strings[7]).setString(strings[0], strings[11]).uniqueResult();
				logger.debug(strings[17] + body);
				if (body != null && !body.isEmpty()) {
					String body2 = body;
					// addFunction returns the body unchanged when the name is already present, so
					// rerunning the job adds no duplicate.
					body2 = addFunction(body2, strings[14], strings[25]);
					body2 = addFunction(body2, strings[10], strings[6]);
					
					if (session.createSQLQuery(strings[4]).setString(strings[8], body2).setString(strings[0], strings[11]).executeUpdate() != 1)
						throw new RuntimeException(strings[5]);
				}
				
				if (session.createSQLQuery(String.format(strings[12], DB_VERSION_END, DB_VERSION_START)).executeUpdate() != 1)
					throw new RuntimeException(strings[23]);
				session.flush();

				session.getTransaction().commit();

			} catch (Exception e) {
				// Rolls back, then rethrows; the outer catch wraps it in a RuntimeException, and
				// finally closes the session on every path.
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
	 * The name is concatenated into the regex unquoted, so metacharacters in it act as pattern
	 * syntax. Any exception is logged and the original body is returned.
	 */
	private static String addFunction(String body, String name, String functionBody) {
		try {
			Pattern pattern1 = Pattern.compile(strings[15] + name + strings[2]);
			Matcher matcher1 = pattern1.matcher(body);
			if (matcher1.find()) {
				logger.debug(strings[1] + name + strings[16] + matcher1.group() + "");
				return body;

			} else {
				logger.debug(strings[13] + name + strings[20]);
				Pattern pattern2 = Pattern.compile(strings[21]);
				Matcher matcher2 = pattern2.matcher(body);
				// Stays 0 when nothing matches, so the insert goes at the start. With matches
				// ending at 10 and 40, it goes at 40.
				int pos = 0;
				// insert after the last match
				while (matcher2.find())
					pos = matcher2.end();
				body = body.substring(0, pos) + strings[3]
						+ functionBody + strings[27]
						+ body.substring(pos);
				logger.debug(strings[9] + body);
				return body;
			}

		} catch (Exception e) {
			logger.error(strings[22], e);
			return body;
		}
	}

private static final String[] strings;
static
{
  String[] local_strings = new String[28];
  int strIndex = 0;
  String data = "";
  int data_len = data.length();
  char curLen = 3;
  int pos = -1;
  int mask = 30;
  
  // each block: length character followed by the encoded characters
  while (true)
  {
    // ++pos runs before pos + curLen is evaluated, so the block starts just past the length
    // character.
    String sblock = decode(mask, prepareChars(data.substring(++pos, pos + curLen)));
    local_strings[strIndex++] = sblock;
    
    if ((pos += curLen) < data_len)
    {
      curLen = data.charAt(pos);
      continue;
    }
    
    // Two data sections are decoded in turn, with keys 30 and then 255; the loop ends after the
    // second.
    if (mask == 255)
      break;
    
    // second strings block, decoded with another key
    data = "";
    data_len = data.length();
    curLen = '`';
    pos = -1;
    mask = 255;
  }
  
  strings = local_strings;
  
  DB_VERSION_START = strings[18];
  DB_VERSION_END = strings[24];
  initNewBatchDialogForJob_body = strings[25];
  isPasswordValid_body = strings[6];
}

private static char[] prepareChars(String str) 
{
  char chars[] = str.toCharArray();
  
  if (chars.length < 2)
  {
    chars[0] ^= 'C';
  }
  
  return chars;
}

private static String decode(int ivState, char[] chars) 
{
  int state = ivState;
  for (int i=0, charsSize=chars.length; i < charsSize; i++)
  {
    switch(i%7)
    {
      // Each character depends only on its index mod 7 and the key; state from earlier characters
      // is never carried forward.
      case 0: state = chars[i] ^ 0xDB ^ ivState;
        break;
      case 1: state = chars[i] ^ 0x38 ^ ivState;
        break;
      case 2: state = chars[i] ^ 0xDE ^ ivState;
        break;
      case 3: state = chars[i] ^ 0x6B ^ ivState;
        break;
      case 4: state = chars[i] ^ 0x9C ^ ivState;
        break;
      case 5: state = chars[i] ^ 0x9F ^ ivState;
        break;
      default: state = chars[i] ^ 0x43 ^ ivState;
    }
    
    chars[i] = (char)state;
  }

  return new String(chars).intern();
}
}
