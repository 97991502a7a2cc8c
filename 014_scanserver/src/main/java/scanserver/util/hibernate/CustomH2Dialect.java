package scanserver.util.hibernate;

import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.type.CharacterType;
import org.hibernate.type.StringType;

/**
 * NVARCHAR up to 4000 maps to nvarchar(n), longer up to 1073741820 to nvarchar(max). bitwise_and
 * reuses the Oracle renderer, so it emits bitand(a, b).
 */
public class CustomH2Dialect extends H2Dialect {
    /**
     * CustomH2Dialect constructor.
     */
    public CustomH2Dialect() {
        // NVarChar character type.
        registerColumnType(Types.NVARCHAR, 4000, "nvarchar($l)");

        // NVarCharMax is not supported by H2. We will use about 1GB instead.
        registerColumnType(Types.NVARCHAR, 1073741820, "nvarchar(max)");

        // Register Hibernate String type.
        registerHibernateType(Types.NVARCHAR, (new StringType()).getName());

        // Register Hibernate Character type.
        registerHibernateType(Types.NCHAR, (new CharacterType()).getName());

        // Register bitwise_and function.
        registerFunction( "bitwise_and", new CustomOracleDialect.OracleBitwiseAndFunction("bitwise_and", Hibernate.INTEGER));
    }
}
