/*
 * Minimal pool contract: get() hands out a Connection and release() returns it.
 */
package scanserver.util;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionPool {
	Connection get() throws SQLException;
	void release(Connection con);
}
