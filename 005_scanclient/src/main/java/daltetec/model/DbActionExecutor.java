/*
 * Runs a database action over a connection that a subclass supplies. executeDbAction gets the
 * connection, has the action build its SQL and fill name-keyed value and type maps from the node,
 * then passes all of it to the subclass's executeSql. The connection is closed in the finally
 * block, so the returned rows must not need it.
 */
package daltetec.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanclient.model.WNode;
import scanclient.model.index.DbAction;

import daltetec.util.SafeMethods;

public abstract class DbActionExecutor {
    public abstract Connection getConnection(DbAction action) throws SQLException;

    public List<List> executeDbAction(DbAction action, WNode wnode) throws SQLException {
        var conn = (Connection) null;

        try {
            conn = getConnection(action);
            var sql = action.constructSqlQuery();
            var parms = new HashMap<String, Object>();
            var types = new HashMap<String, Integer>();
            action.fillSqlQueryParameterMaps(parms, types, wnode);
            return executeSql(conn, sql, parms, types);
        } finally {
            SafeMethods.close(conn);
        }
    }

    public abstract List<List> executeSql(Connection conn, String sql, Map<String, ?> parms, Map<String, Integer> types) throws SQLException;
}
