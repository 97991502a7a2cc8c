/*
 * Exposes a database connection, named by a DSN string, to Rhino JavaScript under the class name
 * "DbServer". Queries run through one ImportEngine shared by all instances, which initialize must
 * set exactly once before any query.
 */
package scanserver.importd;

import com.miriria.importd.sources.ImportEngine;

import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.ScriptableObject;

import daltetec.scripting.ScriptUtils;

/**
 * Wrapper of DbServer for access from JavaScript.
 * Provides methods:
 * 	- query(sql) - return rows
 * 	- columns    - get column names
 * 
 */
public class DbServerScript extends ScriptableObject {

	private static ImportEngine engine = null;

	private String dsn;

	/**
	 * Header row of the last query that returned rows; a query returning no rows leaves the
	 * previous value.
	 */
	private List columnNames;

	public static void initialize(ImportEngine en) {
		if (en == null)
			throw new NullPointerException("Import Engine is null");
		if (engine != null)
			throw new RuntimeException("DbServerScript class has already been initialized with the Import Engine");
		engine = en;
	}

	public DbServerScript() {
	}

	public DbServerScript(String dsn) {
		this.dsn = dsn;
	}

	public String getDsn() {
		return dsn;
	}

	public String getClassName() {
		return "DbServer";
	}

	/**
	 * The first returned row is taken as column names and removed, e.g. [[id,name],[1,a]] gives
	 * columns [id,name] and rows [[1,a]].
	 */
	public Object jsFunction_query(String sql) throws Exception {
		List<List> rows = engine.executeQueriesByName(getDsn(), sql, new HashMap<>(), null);
		if (rows.size() > 0) {
			columnNames = rows.get(0);
			rows.remove(0);
		}
		return ScriptUtils.javaToJS(rows, getParentScope());
	}

	/**
	 * Rhino exposes this as a read-only property named columns.
	 */
	public Object jsGet_columns() {
		return ScriptUtils.javaToJS(columnNames, getParentScope());
	}

}
