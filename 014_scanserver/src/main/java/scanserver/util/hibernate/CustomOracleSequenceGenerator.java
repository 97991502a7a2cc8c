/*
 * Sequence generator that overrides any configured sequence name with the entity's table name plus
 * "_seq". For example, table Documents draws ids from Documents_seq.
 */
package scanserver.util.hibernate;

import java.util.Properties;

import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.id.SequenceGenerator;
import org.hibernate.type.Type;

public class CustomOracleSequenceGenerator extends SequenceGenerator {

	@Override
	public void configure(Type type, Properties params, Dialect dialect) throws MappingException {
		// Must be set before super.configure reads the parameters.
		params.setProperty("sequence", params.getProperty("target_table") + "_seq");

		super.configure(type, params, dialect);
	}
}
