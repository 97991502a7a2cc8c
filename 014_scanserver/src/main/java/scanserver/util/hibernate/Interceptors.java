/*
 * Hands out Hibernate interceptors that rewrite SQL before it is prepared, chosen by a Kind value.
 * The database type is read once, when the class loads. Only on SQL Server do LoadBatch and
 * GetBatches get interceptors that rewrite statements; every other case falls through to a no-op
 * EmptyInterceptor.
 */
package scanserver.util.hibernate;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Interceptor;

import scanserver.util.PersistenceUtil;

/**
 * Provides tuned up hibernate interceptors depending on situation requirements.
 */
public final class Interceptors {
  private static DbType dbType = null;

  static {
    dbType = PersistenceUtil.getDataBaseType();
  }

  private Interceptors() {
  }

  public static enum Kind {LoadBatch, GetBatches}

  public static Interceptor get(Kind kind) {
    switch (kind) {
      case LoadBatch:
        if (dbType == DbType.SqlServer) {
          return new EmptyInterceptor() {
            @Override
            public String onPrepareStatement(String sql) {
              if (sql.toLowerCase().startsWith("select")) {
                // Any statement starting with select, in any letter case, gets the hint appended,
                // e.g. "SELECT a FROM b" becomes "SELECT a FROM b OPTION (FORCE ORDER, FAST 20)".
                return sql + " OPTION (FORCE ORDER, FAST 20)";
              }
              return sql;
            }
          };
        }
        break;
      case GetBatches:
        if (dbType == DbType.SqlServer) {
          return new EmptyInterceptor() {
            @Override
            public String onPrepareStatement(String sql) {
              // Only statements that begin with this exact marker line, ending in CRLF, are
              // rewritten: the marker is cut off and a force-order hint is appended. Other
              // statements pass through unchanged.
              if (sql.startsWith("--GetBatches\r\n")) {
                return sql.substring("--GetBatches\r\n".length()) + " option (force order)";
              }
              return sql;
            }
          };
        }
        break;
    }
    return new EmptyInterceptor() {};
  }

}
