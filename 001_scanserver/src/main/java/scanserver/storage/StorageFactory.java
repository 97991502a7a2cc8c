/*
 * Keeps one storage object per storage type for the whole process and builds it on the first
 * request. The only type becomes a SQL key-value storage whose datasource strategy follows the
 * database type in the application's database properties.
 */
package scanserver.storage;

import java.util.EnumMap;
import java.util.Map;

import persistence.SQLDBType;
import scanserver.AppScope;
import scanserver.storage.sql.H2DatasourceStrategy;
import scanserver.storage.sql.H2ServerDatasourceStrategy;
import scanserver.storage.sql.MSSQLDatasourceStrategy;
import scanserver.storage.sql.SQLKeyValueStorage;
import scanserver.storage.sql.SQLStorageDatasourceStrategy;

/** Hands out one storage of each type, created on first use on the configured database. */
public final class StorageFactory {

    public enum StorageType {
        SQL_KEY_VALUE
    }

    private static final Map<StorageType, ObjectStorage> storages = new EnumMap<>(StorageType.class);

    private StorageFactory() {
    }

    public static synchronized ObjectStorage getStorage(StorageType type) {
        return storages.computeIfAbsent(type, t -> {
            try {
                return new SQLKeyValueStorage(strategy(SQLDBType.get(AppScope.getDBProperties().getDBType())));
            } catch (StorageException e) {
                // computeIfAbsent cannot throw checked exceptions, so a storage failure is
                // wrapped; no entry is stored for the type, and the next call tries again.
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * SQL Server and H2 server each get their own strategy; any other type, null included, gets
     * the plain H2 strategy.
     */
    private static SQLStorageDatasourceStrategy strategy(SQLDBType dbType) {
        if (dbType == SQLDBType.SQLServer)
            return new MSSQLDatasourceStrategy();
        if (dbType == SQLDBType.H2Server)
            return new H2ServerDatasourceStrategy();
        return new H2DatasourceStrategy();
    }
}
