/*
 * Hands out JDBC connections from a DataSource, which is either looked up by a JNDI name or passed
 * in directly.
 */
package scanserver.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class TomcatConnectionPool implements ConnectionPool {
	
	
	
	@Override
	public Connection get()
			throws SQLException {
		return ds.getConnection();
	}

	@Override
	public void release(Connection conn) {
		// Any exception from close is swallowed, including the NullPointerException from a null
		// conn, so release never fails.
		try {
			conn.close();
		} catch (Exception ex) {
			// just ignore
		}
	}

	
	DataSource ds;
	public TomcatConnectionPool(String tomcatPath) throws Exception {
		Context initCtx = new InitialContext();
		// If the name is not bound, the NamingException escapes the constructor.
		ds = (DataSource) initCtx.lookup(tomcatPath);
	}
	
	public TomcatConnectionPool(DataSource dataSource) throws Exception {
		ds = dataSource;
	}
	
}
