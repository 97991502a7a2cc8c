/*
 * Supplies SQL storage with a DataSource found by a JNDI lookup and a create-table statement built
 * from a format string, with an empty migration step. Here entry 1 of the strings array is the
 * lookup name and entry 0 is the format, the reverse of the layout used by the other strategy.
 */
package scanserver.storage.sql;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import daltetec.util.Errors;
import daltetec.util.Throwing;

public class MSSQLDatasourceStrategy implements SQLStorageDatasourceStrategy{

	@Override
	public DataSource createDatasource() {
		// A fresh lookup runs on every call; the wrapper lets the checked lookup run as a plain
		// supplier.
		return Errors.rethrow().wrap((Throwing.Supplier<DataSource>) () -> {
			return (DataSource)InitialContext.doLookup(strings[1]);
		}).get();
	}

	@Override
	public String storageCreateTableQuery(String tableName, String keyColumn, String valueColumn, String metadataColumn,
			String expirationColumn) {
		// The table name is passed twice, so the format has six slots: table, table, key, value,
		// metadata, expiration.
		return String.format(strings[0], tableName, tableName, keyColumn, valueColumn, metadataColumn, expirationColumn);	}

	/**
	 * No migration happens for this strategy.
	 */
	@Override
	public void migrateStorageDB(DataSource ds) throws Exception {
	}

	private static final String[] strings;
	static {
		// decodes length-prefixed chunks of the encoded text
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u00a5';
		int pos = -1;
		outer: while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int seed = 5;
			int index = 0;
			while (true) {
				if (chars.length <= index) {
					decoded[count++] = new String(chars).intern();
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				}
				int mask;
				switch (index % 7) {
				case 0:
					mask = (28);
					break;
				case 1:
					mask = (111);
					break;
				case 2:
					mask = (11);
					break;
				case 3:
					mask = (110);
					break;
				case 4:
					mask = (100);
					break;
				case 5:
					mask = (74);
					break;
				default:
					mask = (79);
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
		}
	}
}
