/*
 * Static helpers for SQL Server: building a JDBC URL, opening a connection, and asking the server
 * about the current login's rights. Permission checks run HAS_PERMS_BY_NAME or HAS_DBACCESS as
 * parameterized single-value queries and treat only a result of 1 as granted. Name lookups run
 * fixed SELECT statements. Callers own the Connection; the helpers close only the statements and
 * result sets they create.
 */
package scanserver.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class SQLServerUtils
{
	static String getJdbcUrl(String host, String instance, int port, String database)
	{
		StringBuilder sb = new StringBuilder("jdbc:sqlserver://");
		sb.append(host);
		if (!instance.equals(""))
		{
			sb.append("\\").append(instance);
		}
		if (port != 0)
		{
			sb.append(":").append(port);
		}
		if (database != null && !database.isEmpty())
		{
			sb.append(";databaseName=").append(database);
		}
		return sb.toString();
	}

	/**
	 * With no user, the URL alone must carry the credentials; a non-empty database is applied with
	 * setCatalog after connecting.
	 */
	static Connection getConnection(String url, String database, String user, String password) throws SQLException
	{
		Connection conn;
		if (user != null && !user.isEmpty())
		{
			conn = DriverManager.getConnection(url, user, password);
		} else
		{
			conn = DriverManager.getConnection(url);
		}
		if (database != null && !database.isEmpty())
		{
			conn.setCatalog(database);
		}
		return conn;
	}

	static boolean checkUserHasDbAccess(Connection conn, String db) throws SQLException
	{
		PreparedStatement ps;
		ps = conn.prepareStatement("SELECT HAS_DBACCESS (?)");
		try
		{
			ps.setNString(1, db);
			return getSingleIntResult(ps) == 1;
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Switches the connection's catalog to db as a side effect. The two results are combined with
	 * bitwise AND, so the value is 1 only when both CREATE TABLE on the database and ALTER on the
	 * schema are held.
	 */
	static boolean checkUserIsSchemaAdmin(Connection conn, String db, String schema) throws SQLException
	{
		conn.setCatalog(db);
		String q = "SELECT HAS_PERMS_BY_NAME(?, 'DATABASE', 'CREATE TABLE') & " +
				" HAS_PERMS_BY_NAME(?, 'SCHEMA', 'ALTER') AS has_permission";
		PreparedStatement ps;
		ps = conn.prepareStatement(q);
		try
		{
			ps.setNString(1, db);
			ps.setNString(2, schema);
			return getSingleIntResult(ps) == 1;
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * A null or empty schema means the login's default schema. All five permissions must be held,
	 * and the loop stops at the first one missing.
	 */
	static boolean checkUserHasSchemaAccess(Connection conn, String schema) throws SQLException
	{
		if (schema == null || schema.isEmpty())
		{
			schema = getDefaultSchema(conn);
		}

		String[] schemaPerms =
		{ "SELECT", "INSERT", "UPDATE", "DELETE", "EXECUTE" };
		for (String perm : schemaPerms)
		{
			if (!queryHasPermsByName(conn, schema, "SCHEMA", perm))
			{
				// Abort on first missing permission
				return false;
			}
		}
		return true;
	}

	static boolean checkUserIsSaLike(Connection conn) throws SQLException
	{
		// Both checks run before they are combined, so both queries always execute.
		boolean canCreateDBs = checkUserHasDbCreate(conn);
		boolean canAlterLogins = checkUserHasLoginControl(conn);
		return canCreateDBs && canAlterLogins;
	}

	static boolean checkUserHasLoginControl(Connection conn) throws SQLException
	{
		// A null securable and class make this a server-level permission check.
		return queryHasPermsByName(conn, null, null, "ALTER ANY LOGIN");
	}

	@Deprecated
	static boolean checkUserHasUserControl(Connection conn, String db) throws SQLException
	{
		// Falls back to the connection's current database when none is given.
		if (db == null || db.isEmpty())
		{
			db = getCurrentDatabase(conn);
		}
		return queryHasPermsByName(conn, db, "DATABASE", "ALTER ANY USER");
	}

	@Deprecated
	static boolean checkUserHasDbCreate(Connection conn) throws SQLException
	{
		return queryHasPermsByName(conn, null, null, "CREATE ANY DATABASE");
	}

	public static boolean queryHasPermsByName(Connection conn,
			String securable, String securable_class, String permission) throws SQLException
	{
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement("SELECT HAS_PERMS_BY_NAME(?, ?, ?)");
			ps.setNString(1, securable);
			ps.setNString(2, securable_class);
			ps.setNString(3, permission);
			return getSingleIntResult(ps) == 1;
		}
		finally
		{
			if (ps != null)
			{
				ps.close();
			}
		}
	}

	public static String getDefaultSchema(Connection conn) throws SQLException
	{
		return getSingleStringResult(conn, "SELECT SCHEMA_NAME()");

	}

	public static String getCurrentDatabase(Connection conn) throws SQLException
	{
		return getSingleStringResult(conn, "SELECT DB_NAME()");
	}

	/**
	 * Returns 0 when there is no row, and getInt also yields 0 for SQL NULL, so both cases count
	 * as not granted in the == 1 checks.
	 */
	private static int getSingleIntResult(PreparedStatement ps) throws SQLException
	{
		int z = 0;
		ResultSet rs = null;
		try
		{
			rs = ps.executeQuery();
			if (rs.next())
			{
				z = rs.getInt(1);
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		return z;
	}

	/**
	 * Returns null when the query yields no row; the query text runs as given, with no parameters.
	 */
	private static String getSingleStringResult(Connection conn, String safeQuery) throws SQLException
	{
		String z = null;
		Statement st = conn.createStatement();
		ResultSet rs = null;
		try
		{
			rs = st.executeQuery(safeQuery);
			if (rs.next())
			{
				z = rs.getString(1);
			}
		}

		finally
		{
			if (rs != null)
			{
				rs.close();
			}
			st.close();
		}
		return z;
	}

}
