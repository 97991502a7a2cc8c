/*
 * Hibernate action that finds the data source definition whose property named by entry 0 of its
 * string table equals dsName and whose property named by entry 1 is false. It returns null when
 * none matches, and uniqueResult throws when more than one does. Unlike the id loader it returns
 * the entity as the session gives it, with no DTO conversion.
 */
package scanserver;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import scanclient.model.DataSourceDef;

import scanserver.util.hibernate.HibernateUtil;

final class DataSourceDefByNameLoader implements HibernateUtil.HbAction<DataSourceDef> {
	final String dsName;

	DataSourceDefByNameLoader(String dsName) {
		this.dsName = dsName;
	}

	@Override
	public DataSourceDef doAction(Session session) throws Exception {
		Criteria criteria = session.createCriteria(DataSourceDef.class);
		return ((DataSourceDef) 
				criteria
				.add(Restrictions.eq(decodedStrings[1], Boolean.valueOf(false)))
				.add(Restrictions.eq(decodedStrings[0], this.dsName)).uniqueResult());
	}

	private static final String[] decodedStrings;

	static {
		int index = 0;
		String str = "";

		String[] strings = new String[2];
		char chunkLen = 4; 
		int n = 0 - 1;
		do {
			n++;

			String chunk = str.substring(n, n + chunkLen);
			String murked_it = (String) decodeString(216, decodeChars(chunk));
			strings[(index++)] = murked_it;
			n += chunkLen;

			if (n >= str.length())
				break;
			chunkLen = str.charAt(n);
		} while (true);
		decodedStrings = strings;
	}

	/**
	 * A one-character chunk gets an extra XOR; longer chunks pass unchanged.
	 */
	private static char[] decodeChars(String string) {
		char[] noomed = string.toCharArray();
		if (noomed.length < 2) noomed[0] = ((char)(noomed[0] ^ 0xAF));
		return noomed;
	}

	/**
	 * XORs each character with the key and a value that cycles every seven positions, then interns
	 * the result.
	 */
	private static String decodeString(int xorkey, char[] array) {
		int n = 0;
		int len = array.length;

		do {
			if (len <= n) {
				break;
			}
			char c = array[n];
			int k = xorkey;
			switch (n % 7) {
			case 6:
				c = (char) (c
						^ k
						^ 175);
				break;
			case 0:
				c = (char) (c
						^ k
						^ 61);
				break;
			case 1:
				c = (char) (c
						^ k
						^ 51);
				break;
			case 2:
				c = (char) (c
						^ k
						^ 19);
				break;
			case 3:
				c = (char) (c
						^ k
						^ 200);
				break;
			case 4:
				c = (char) (c
						^ k
						^ 181);
				break;
			case 5:
				c = (char) (c
						^ k
						^ 89);
				break;
				
			}
			array[(n++)] = c;
		}
		while (true);

		return new String(array).intern();
	}
}
