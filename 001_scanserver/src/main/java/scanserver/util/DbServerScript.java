/*
 * Lets scripts run SQL against a named data source as a Rhino host object. jsFunction_query
 * borrows a connection through ConnectionManager, runs the SQL with SrvDbUtils, treats the first
 * returned row as column names and hands the other rows back as JavaScript values. jsGet_columns
 * exposes the names kept from the latest query, so it reads null before any query has run.
 */
package scanserver.util;

import java.sql.Connection;
import java.util.List;

import org.mozilla.javascript.ScriptableObject;

import daltetec.scripting.ScriptUtils;

import scanserver.BatchManagerDelegate;

public class DbServerScript extends ScriptableObject {
	private String			dsName;
	/**
	 * Raw list from the header row, replaced only when a query returns at least one row.
	 */
	private List			columnNames;

	public DbServerScript() {
	}

	public DbServerScript(String datasource) {
		dsName = datasource;
	}

	public String getDatasourceName() {
		return dsName;
	}

	public String getClassName() {
		return className;
	}

	public Object jsFunction_query(String sql) throws Exception {
		Connection c = null;
		try {
			c = ConnectionManager.getConnection(BatchManagerDelegate.getDataSourceDef(getDatasourceName()));
			List response = SrvDbUtils.execQueries(c, sql, null, null);
			// An empty result leaves columnNames unchanged, so the header from an earlier query
			// stays visible.
			if (response.size() > 0) // erste Zeile hat Spaltennamen?
			{
				columnNames = (List) response.get(0);
				response.remove(0);
			}

			return ScriptUtils.javaToJS(response, getParentScope());
		}
		finally {
			// Close failures are swallowed so they cannot mask the result or the query's own
			// exception.
			if (c != null)
				try {
					c.close();
				}
				catch (Exception ex) {
				}
		}
	}

	public Object jsGet_columns() {
		return ScriptUtils.javaToJS(columnNames, getParentScope());
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xab;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = (145);
				break;
			case 1:
				mask = (5);
				break;
			case 2:
				mask = (205);
				break;
			case 3:
				mask = (223);
				break;
			case 4:
				mask = (239);
				break;
			case 5:
				mask = (159);
				break;
			default:
				mask = (171);
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	private static final String className = decode(63, toChars(""));

}
