/*
 * Rewrites stored script text in the database by passing each value through ScriptSanitizer and
 * writing the result back, as one job of the upgrade framework. doUpgrade first handles one global
 * script value, then four kinds of rows in a fixed order. For each kind it lists ids, reads each
 * row's text by id, sanitizes text that is not empty and updates that row by id, logging progress
 * to standard output and failures to standard error. All SQL text, parameter names, column aliases
 * and log formats come from the static strings table, which the static initializer fills when the
 * class loads.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;

import scanserver.util.hibernate.BaseUpgradeJob;

import script.sanitizer.ScriptSanitizer;

public class UpgradeJob3_17To3_18 extends BaseUpgradeJob {

	/**
	 * Every query, parameter name, column alias and message the job uses is looked up here by a
	 * fixed index; the array is assigned once, when the second decoding pass ends.
	 */
	static private final String strings[];

	// Decodes the string table from two encoded blocks, each holding length-prefixed chunks
	static {
		// The 52 slots cover every index used below, up to 51; cur counts the chunks stored so far
		// and is the next slot to fill.
		String[] x = new String[52];
		int cur = 0;
		String s = "";
		int length = "".length();
		// ch holds the length of the next chunk; after each chunk, the char at pos gives the
		// length of the one that follows.
		char ch = '4';
		int pos = -1;
		outer: while (true) {
		    int key = 162;
		    pos++;
		    String chunk = s.substring(pos, pos + ch);
		    // Pass -1 is the first block, decoded with key 162; once it is used up, the inner loop
		    // moves to the second block with key 31 and pass 0.
		    int pass = -1;
		    while (true) {
		        String decoded = decodeString(key, prepareChars(chunk));
		        // In the first block, the default branch goes back to the outer loop for its next
		        // chunk; in the second block, case 0 stays in the inner loop until no chunk
		        // remains.
		        switch (pass) {
		            case 0:
		                x[cur++] = decoded;
		                if ((pos += ch) < length) {
		                    ch = s.charAt(pos);
		                    break;
		                }
		                // The final field is assigned only after the last chunk of the second
		                // block, so the constructor always sees the full table.
		                strings = x;
		                break outer;
		            default:
		                x[cur++] = decoded;
		                if ((pos += ch) < length) {
		                    ch = s.charAt(pos);
		                    continue outer;
		                }
		                // The first block is used up, so s, length, ch and pos are set up for the
		                // second block before key and pass change below.
		                s = "";
		                length = "".length();
		                ch = 'B';
		                pos = -1;
		                break;
		        }
		        key = 31;
		        pos++;
		        chunk = s.substring(pos, pos + ch);
		        pass = 0;
		    }
		}
	}
	
    /**
     * Passes two table entries to the base job constructor.
     */
    public UpgradeJob3_17To3_18() {
        super(strings[18], strings[30]);
    }

    @Override
    protected void doUpgrade(Session session) {
        // Each step reads and writes its own rows, and failures on single rows are caught inside
        // each step, so a failing row does not stop the later steps.
        upgradeGlobalScript(session);
        upgradeJobs(session);
        upgradeIndexClasses(session);
        upgradeIndexClassConfigurations(session);
        upgradeWorkflowSteps(session);
    }

    @SuppressWarnings("unchecked")
    private void upgradeGlobalScript(final Session session) {

        // Reads a single string value through a query whose one named parameter is bound to a
        // fixed table entry; uniqueResult gives null when no row matches.
        final String unserialized =
                (String) session.createSQLQuery(strings[1]).addScalar(strings[6], Hibernate.STRING)
                        .setString(strings[33], strings[20]).uniqueResult();
        // Null and empty values take the else branch, so nothing is written for them.
        if (unserialized != null && !unserialized.isEmpty()) {

            try {
                final String sanitized = new ScriptSanitizer(unserialized).sanitize();
                // Unlike the per-row steps, the stored value is the sanitized text with a fixed
                // table prefix in front of it.
                final String serialized = new StringBuilder().append(strings[25]).append(sanitized).toString();
                final int updateCount =
                        session.createSQLQuery(strings[45]).setString(strings[4], serialized)
                                .setString(strings[33], strings[20]).executeUpdate();
                // Anything other than exactly one updated row counts as a failure, and the catch
                // below reports it.
                if (updateCount != 1) {
                    throw new Exception(String.format(strings[43], updateCount));
                }
                System.out.println(strings[5]);
            } catch (Exception exc) {
                // The error message, the original text and the stack trace are printed; the stored
                // value stays as it was.
                System.err.println(String.format(strings[51], exc));
                System.err.println(unserialized);
                exc.printStackTrace();
            }

        } else {
            System.out.println(strings[24]);
        }
    }

    @SuppressWarnings("unchecked")
    private void upgradeJobs(final Session session) {

        // The ids are loaded first, and each row is then read alone by id, so only one row's text
        // is held at a time.
        final List<Long> idList =
                session.createSQLQuery(strings[48]).addScalar(strings[12], Hibernate.LONG)
                        .list();
        System.out.println(String.format(strings[26], idList.size()));

        for (int i = 0; i < idList.size(); ++i) {

            final long id = idList.get(i);
            // The three scalars arrive as an Object[] in the order they are added: a long, then
            // two strings, the last being the script text.
            final Object[] obj =
                    (Object[]) session.createSQLQuery(strings[28])
                            .addScalar(strings[11], Hibernate.LONG).addScalar(strings[29], Hibernate.STRING)
                            .addScalar(strings[2], Hibernate.STRING).setLong(strings[12], id)
                            .uniqueResult();
            final long jobId = (long) obj[0];
            final String jobName = (String) obj[1];
            final String unsanitized = (String) obj[2];
            // Progress uses i + 1 and the list size, so the second of three rows is reported with
            // 2 and 3.
            System.out.println(String.format(strings[21], i + 1,
                    idList.size(), id, jobId, jobName, unsanitized.length()));

            // An empty script is logged with the shared skip message and not updated.
            if (unsanitized.isEmpty()) {
                System.out.println(strings[31]);
                continue;
            }

            // Only sanitizing and updating sit inside the try; an exception there is logged and
            // the loop goes on to the next id.
            try {
                final String sanitized = new ScriptSanitizer(unsanitized).sanitize();
                // The same table entry names both the id column alias in the queries above and the
                // id parameter here, and the same entry names the text parameter in every step.
                final int updateCount =
                        session.createSQLQuery(strings[49])
                                .setLong(strings[12], id).setString(strings[36], sanitized)
                                .executeUpdate();
                // A mismatched count uses the same format entry in all four per-row steps.
                if (updateCount != 1) {
                    throw new RuntimeException(String.format(strings[47], updateCount));
                }
                System.out.println(String.format(strings[3], i + 1,
                        idList.size(), id, jobId, jobName));
            } catch (Exception exc) {
                System.err.println(String.format(strings[27], i + 1,
                        idList.size(), id, jobId, jobName, exc));
                System.err.println(unsanitized);
                exc.printStackTrace();
            }

        }
    }

    @SuppressWarnings("unchecked")
    private void upgradeIndexClasses(final Session session) {

        // Follows the same list, read, skip, sanitize and update sequence as upgradeJobs, with a
        // name, a type and the script text read per row.
        final List<Long> idList =
                session.createSQLQuery(strings[0]).addScalar(strings[12], Hibernate.LONG)
                        .list();
        System.out.println(String.format(strings[34], idList.size()));

        for (int i = 0; i < idList.size(); ++i) {

            final long id = idList.get(i);
            final Object[] obj =
                    (Object[]) session.createSQLQuery(strings[16])
                            .addScalar(strings[35], Hibernate.STRING)
                            .addScalar(strings[29], Hibernate.STRING)
                            .addScalar(strings[2], Hibernate.STRING).setLong(strings[12], id)
                            .uniqueResult();
            final String name = (String) obj[0];
            final String type = (String) obj[1];
            // The script text is the third scalar, under the same alias entry as in upgradeJobs.
            final String unsanitized = (String) obj[2];
            System.out.println(String.format(strings[40], i + 1,
                    idList.size(), id, name, type, unsanitized.length()));

            if (unsanitized.isEmpty()) {
                System.out.println(strings[31]);
                continue;
            }

            try {
                final String sanitized = new ScriptSanitizer(unsanitized).sanitize();
                final int updateCount =
                        session.createSQLQuery(strings[17])
                                .setLong(strings[12], id).setString(strings[36], sanitized).executeUpdate();
                if (updateCount != 1) {
                    throw new RuntimeException(String.format(strings[47], updateCount));
                }
                System.out.println(String.format(strings[44], i + 1,
                        idList.size(), id, name, type));
            } catch (Exception exc) {
                System.err.println(String.format(strings[10], i + 1,
                        idList.size(), id, name, type, exc));
                System.err.println(unsanitized);
                exc.printStackTrace();
            }

        }
    }

    @SuppressWarnings("unchecked")
    private void upgradeIndexClassConfigurations(final Session session) {

        // Here each row gives only the script text, so uniqueResult is cast straight to String
        // rather than to Object[].
        final List<Long> idList =
                session.createSQLQuery(strings[38]).addScalar(strings[12], Hibernate.LONG)
                        .list();
        System.out.println(String.format(strings[13], idList.size()));

        for (int i = 0; i < idList.size(); ++i) {

            final long id = idList.get(i);
            final String unsanitized =
                    (String) session.createSQLQuery(strings[15])
                            .addScalar(strings[2], Hibernate.STRING).setLong(strings[12], id)
                            .uniqueResult();
            System.out.println(String.format(strings[14], i + 1,
                    idList.size(), id, unsanitized.length()));

            if (unsanitized.isEmpty()) {
                System.out.println(strings[31]);
                continue;
            }

            try {
                final String sanitized = new ScriptSanitizer(unsanitized).sanitize();
                final int updateCount =
                        session.createSQLQuery(strings[7])
                                .setLong(strings[12], id).setString(strings[36], sanitized).executeUpdate();
                if (updateCount != 1) {
                    throw new RuntimeException(String.format(strings[47], updateCount));
                }
                System.out.println(String.format(strings[41], i + 1,
                        idList.size(), id));
            } catch (Exception exc) {
                // Only the position and the id are reported here, since no name is read for these
                // rows.
                System.err.println(String.format(strings[39], i + 1,
                        idList.size(), id, exc));
                System.err.println(unsanitized);
                exc.printStackTrace();
            }

        }
    }

    @SuppressWarnings("unchecked")
    private void upgradeWorkflowSteps(final Session session) {

        // Unlike the other id queries, this one binds a named string parameter to a fixed table
        // entry, so only rows matching that value are listed.
        final List<Long> idList =
                session.createSQLQuery(strings[32]).addScalar(strings[12], Hibernate.LONG)
                        .setString(strings[42], strings[37]).list();
        System.out.println(String.format(strings[8], idList.size()));

        for (int i = 0; i < idList.size(); ++i) {

            final long id = idList.get(i);
            // Two scalars come back: a name, then the script text.
            final Object[] obj =
                    (Object[]) session.createSQLQuery(strings[23])
                            .addScalar(strings[9], Hibernate.STRING)
                            .addScalar(strings[2], Hibernate.STRING).setLong(strings[12], id)
                            .uniqueResult();
            final String name = (String) obj[0];
            final String unsanitized = (String) obj[1];
            System.out.println(String.format(strings[19], i + 1,
                    idList.size(), id, name, unsanitized.length()));
            
            if (unsanitized.isEmpty()) {
                System.out.println(strings[31]);
                continue;
            }

            try {
                final String sanitized = new ScriptSanitizer(unsanitized).sanitize();
                final int updateCount =
                        session.createSQLQuery(strings[50])
                                .setLong(strings[12], id).setString(strings[36], sanitized).executeUpdate();
                if (updateCount != 1) {
                    throw new RuntimeException(String.format(strings[47], updateCount));
                }
                System.out.println(String.format(strings[46], i + 1,
                        idList.size(), id, name));
            } catch (Exception exc) {
                System.err.println(String.format(strings[22], i + 1,
                        idList.size(), id, name, exc));
                System.err.println(unsanitized);
                exc.printStackTrace();
            }
        }
    }

    /**
     * A chunk of one char has that char XORed with 0xfd before decoding; longer chunks are
     * returned unchanged as a fresh char array.
     */
    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xfd;
        }
        return chars;
    }

    /**
     * XORs each char with key ^ mask in place, where mask depends on the index modulo 7; with key
     * 162 at index 0, the char is XORed with 162 ^ 36 = 134.
     */
    private static String decodeString(final int key, final char[] chars) {
        for (int idx = 0; idx < chars.length; idx++) {
            int mask;
            // The seven masks repeat, so index 9 uses the same mask as index 2.
            switch (idx % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 240;
                    break;
                case 3:
                    mask = 3;
                    break;
                case 4:
                    mask = 90;
                    break;
                case 5:
                    mask = 19;
                    break;
                default:
                    mask = 253;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ (key ^ mask));
        }
        // The result is interned, so decoded entries with equal text share one String instance.
        return new String(chars).intern();
    }
}
