/*
 * Contract for a SQL storage backend: it supplies the DataSource, the create-table statement for
 * the given names, and a migration step.
 */
package scanserver.storage.sql;

import javax.sql.DataSource;

public interface SQLStorageDatasourceStrategy {

	public DataSource createDatasource() throws Exception;
	public String storageCreateTableQuery(String tableName, String keyColumn, String valueColumn, String metadataColumn, String expirationColumn);
	public void migrateStorageDB(DataSource dataSource) throws Exception;
	
}
