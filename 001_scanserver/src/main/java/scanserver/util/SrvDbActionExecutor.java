/*
 * Connects the generic DbActionExecutor to server-side resources: it opens each action's
 * connection through ConnectionManager using that action's data source definition, and runs the
 * SQL through SrvDbUtils.execQueries.
 */
package scanserver.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import scanclient.model.index.DbAction;

import daltetec.model.DbActionExecutor;

public class SrvDbActionExecutor extends DbActionExecutor {

	public Connection getConnection(DbAction dbAction) throws SQLException {
		return ConnectionManager.getConnection(dbAction.getDataSourceDef());
	}

	public List<List> executeSql(Connection conn, String sql, Map<String, ?> params, Map<String, Integer> textIndexes)
			throws SQLException {
		return SrvDbUtils.execQueries(conn, sql, params, textIndexes,true,false);
	}

}
