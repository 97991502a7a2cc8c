/*
 * A SQL Server dialect that maps character types to the Unicode nchar and nvarchar columns and
 * large text and binary types to nvarchar(max) and varbinary(max). It also registers a bitwise_and
 * function that is rendered with the & operator.
 */
package scanserver.util.hibernate;

import java.sql.Types;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.QueryException;
import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.Type;

public class UnicodeSQLServerDialect extends SQLServerDialect {
   public UnicodeSQLServerDialect() {
      registerColumnType(Types.CHAR, "nchar(1)");
      // The length bound decides the column type. A VARCHAR of length up to 4000 becomes nvarchar
      // of that length, e.g. 255 gives nvarchar(255), and longer ones up to 1073741820 become
      // nvarchar(max).
      registerColumnType(Types.VARCHAR, 4000, "nvarchar($l)");
      registerColumnType(Types.VARCHAR, 1073741820, "nvarchar(max)");
      registerColumnType(Types.CLOB, "nvarchar(max)");
      registerColumnType(Types.VARBINARY, 4000, "varbinary($l)");
      registerColumnType(Types.VARBINARY, "varbinary(max)");
      registerColumnType(Types.BLOB, "varbinary(max)");

      registerColumnType(Types.NCHAR, "nchar(1)");
      registerColumnType(Types.NVARCHAR, 4000, "nvarchar($l)");
      registerColumnType(Types.NVARCHAR, 1073741820, "nvarchar(max)");
      // Result columns of the NVARCHAR and NCHAR JDBC types are resolved to Hibernate's string and
      // character types.
      registerHibernateType(Types.NVARCHAR, Hibernate.STRING.getName());
      registerHibernateType(Types.NCHAR, Hibernate.CHARACTER.getName());

      registerColumnType(Types.BIGINT, "bigint");
      registerColumnType(Types.BIT, "bit");

      registerColumnType(Types.NCLOB, "nvarchar(max)");

	  // bitwise and
	  registerFunction("bitwise_and", new SQLServerBitwiseAndFunction("bitwise_and", Hibernate.INTEGER));
   }

   public static class SQLServerBitwiseAndFunction extends StandardSQLFunction {
      public SQLServerBitwiseAndFunction(String name, Type type) { super(name, type); }
      public String render(List args, SessionFactoryImplementor factory)
         throws QueryException {
         if (args.size() != 2)
            throw new IllegalArgumentException("bitwise and function needs two arguments");
         // Each argument comes in already rendered as SQL, so bitwise_and(a.flags, 4) becomes
         // "a.flags & 4". Any count other than two arguments is rejected above.
         return String.format("%s & %s", args.get(0), args.get(1));
      }
   }
}
