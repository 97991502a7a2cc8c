/*
 * Adapts Hibernate's Oracle 10g dialect in four ways. It registers a bitwise_and query function
 * rendered as Oracle bitand. It maps string and binary JDBC types to national-character, raw and
 * LOB columns. It reads character columns back as NullSafeString. It takes native identifiers from
 * CustomOracleSequenceGenerator.
 */
package scanserver.util.hibernate;

import java.sql.Types;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.QueryException;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.Type;

public class CustomOracleDialect extends Oracle10gDialect {

	/**
	 * CustomH2Dialect reuses this class, so HQL bitwise_and(a, b) renders as bitand(a, b) on both
	 * databases.
	 */
	public static class OracleBitwiseAndFunction extends StandardSQLFunction {

		public OracleBitwiseAndFunction(String name, Type type) {
			super(name, type);
		}

		public String render(List args, SessionFactoryImplementor factory) throws QueryException {
			// bitwise_and(x) or bitwise_and(x, y, z) fails when the query is translated.
			if (args.size() != 2) {
				throw new IllegalArgumentException("bitwise and function needs two arguments");
			}

			// Arguments arrive as rendered SQL fragments, so flags and 4 become bitand(flags, 4).
			return String.format("bitand(%s, %s)", args.get(0), args.get(1));
		}
	}	

	public CustomOracleDialect() {
		// Register bitwise_and function.
		registerFunction("bitwise_and", new OracleBitwiseAndFunction("bitwise_and", Hibernate.INTEGER));
	}
	
	protected void registerCharacterTypeMappings() {
		super.registerCharacterTypeMappings();

		// Character-length semantics let one multi-byte character fit.
		registerColumnType(Types.CHAR, "char(1 char)");

		registerColumnType(Types.NCHAR, "nchar(1)");
		// A capped mapping applies up to its length and the uncapped one covers the rest, so
		// VARCHAR(100) becomes nvarchar2(100) and VARCHAR(3000) becomes nclob.
		registerColumnType(Types.VARCHAR, 2000, "nvarchar2($l)");
		// VARCHAR
		registerColumnType(Types.VARCHAR, "nclob");
		// NVARCHAR
		registerColumnType(Types.NVARCHAR, 2000, "nvarchar2($l)");
		// NVARCHAR
		registerColumnType(Types.NVARCHAR, "nclob");
	}

	protected void registerLargeObjectTypeMappings() {
		super.registerLargeObjectTypeMappings();

		// Binary uses the same split: up to 2000 bytes is raw($l), and anything longer falls to
		// blob.
		registerColumnType(Types.VARBINARY, 2000, "raw($l)");

		registerColumnType(Types.VARBINARY, "blob");
		registerColumnType(Types.BLOB, "blob");

		registerColumnType(Types.CLOB, "nclob");
		registerColumnType(Types.NCLOB, "nclob");

		registerColumnType(Types.LONGVARCHAR, "nclob");
		registerColumnType(Types.LONGNVARCHAR, "nclob");
		registerColumnType(Types.LONGVARBINARY, "blob");
	}

	/**
	 * Sets the Hibernate type chosen when reading columns of these JDBC types, as in untyped
	 * native SQL results, so string values come back through NullSafeString.
	 */
	protected void registerReverseHibernateTypeMappings() {
		super.registerReverseHibernateTypeMappings();
		// Replace the normal Hibernate string types with NullSafeString.
		registerHibernateType(Types.CHAR, NullSafeString.class.getName());
		registerHibernateType(Types.NCHAR, NullSafeString.class.getName());
		registerHibernateType(Types.VARCHAR, NullSafeString.class.getName());
		registerHibernateType(Types.NVARCHAR, NullSafeString.class.getName());
		registerHibernateType(Types.NCLOB, NullSafeString.class.getName());
	}

    /**
     * Native id generation uses per-table sequences named by CustomOracleSequenceGenerator.
     */
    @Override
	public Class getNativeIdentifierGeneratorClass() {
		return CustomOracleSequenceGenerator.class;
	}
}
