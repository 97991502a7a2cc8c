/*
 * Exposes a JDBC connection to Rhino scripts as the DbClient host object, with a connect method, a
 * disconnect method, a query method and a connection property. The connection lives in one field
 * shared by these members, so connect must run before query or the connection getter return
 * anything useful.
 */
package daltetec.scripting;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.ScriptableObject;

import daltetec.util.DbUtils;

public class DbClientScript extends ScriptableObject {

		/**
		 * Set only by jsFunction_connect and closed by jsFunction_disconnect; every query runs on
		 * it.
		 */
		private Connection con;
		
	  public DbClientScript() {
	    super();
	  }

	  public DbClientScript(String dbdriver) throws ClassNotFoundException {
	    // Loading the driver class by name lets DriverManager find it later when connect is
	    // called.
	    Class.forName(dbdriver);
	  }

	  /**
	   * Rhino's jsFunction_ prefix exposes this as the script method connect; auto-commit means
	   * each statement commits on its own.
	   */
	  public void jsFunction_connect(String connectionString, String username, String password) throws SQLException {
	    con = DriverManager.getConnection(connectionString, username, password);
	    con.setAutoCommit(true);
	  }

	  public void jsFunction_disconnect() {
	    DbUtils.closeSafe(con);
	  }

	  /**
	   * Rows come back as a list of column-value lists and are converted to script values in the
	   * caller's parent scope.
	   */
	  public Object jsFunction_query(String sql) throws Exception {
	    return ScriptUtils.javaToJS(executeQuery( con, sql), getParentScope());
	  }
	  
	  public Object jsGet_connection() {
	    return ScriptUtils.javaToJS(this.con, getParentScope());
	  }

	  @Override
	  public String getClassName() {
	    return "DbClient";
	  }
	  
    /**
     * Reads every row into memory, keeping column order (JDBC columns are numbered from 1), so a
     * query with no rows gives an empty list. Close errors are swallowed in the finally block so
     * they never replace the result or an earlier exception.
     */
    public static List<List> executeQuery(Connection con, String query) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = con.prepareStatement(query);
            rs = ps.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            List<List> results = new ArrayList<>();
            while(rs.next()) {
                List row = new ArrayList();
                try {
                    for(int i = 1; i <= count; i ++) {
                        row.add(rs.getObject(i));
                    }
                } catch (Exception e) {
                    throw e;
                }
                results.add(row);
            }
            return results;
        } finally {
            if ( rs != null )
                try { rs.close(); } catch (Exception e) { }

            if ( ps != null )
                try { ps.close(); } catch (Exception e) { }
        }
    }
	  
	  
}
