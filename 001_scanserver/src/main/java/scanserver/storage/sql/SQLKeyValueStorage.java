/*
 * Keeps string key/value records, each with metadata and an optional expiration timestamp, in one
 * SQL table reached through a DataSource from the injected strategy. Values longer than
 * MAX_VALUE_LENGTH characters go to files in a storage directory, and the row keeps a reference to
 * the file instead. Writes and deletes first create marker files next to the value files they
 * replace, then run the SQL. Only after success is each marked file deleted along with its marker;
 * on failure the markers are removed and new value files are deleted. A map of keys to future
 * expiration times, loaded at startup and updated by the write and delete paths, is scanned every
 * minute by a daemon thread that deletes expired keys, while a second daemon thread removes
 * unreferenced files once a day.
 */
package scanserver.storage.sql;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.UuidUtil;
import scanclient.util.FileUtils;

import daltetec.util.Errors;
import daltetec.util.SafeMethods;
import daltetec.util.Throwing;

import scanserver.AppScope;
import scanserver.managers.ManagerRegistry;
import scanserver.storage.ObjectStorage;
import scanserver.storage.StorageException;
import scanserver.storage.StorageVO;
import scanserver.util.BoneCPDelegatingDataSource;

/**
 * Implements ObjectStorage on SQL and receives the application shutdown event through
 * ActionListener; per-key transactions are not offered, so beginTransaction and endTransaction
 * throw.
 */
public class SQLKeyValueStorage implements ObjectStorage, ActionListener {

    /**
     * Assigned at the end of the static initializer, so it is set before any constructor or task
     * logs.
     */
    private static Logger logger;

    public static final String LARGEVALUE_STORAGE_DIR_NAME;

    /**
     * Table and column names come from the string table filled by the static initializer; the four
     * columns are joined into allColumns in key, value, metadata, expiration order.
     */
    static final String STORAGE_TABLE;

    static final String KEY_COLUMN;

    /**
     * Holds either the value itself or, for values over MAX_VALUE_LENGTH characters, a reference
     * whose text after its first character is a file name in entriesDir.
     */
    static final String VALUE_COLUMN;

    /**
     * Max char length of value column
     */
    static final int MAX_VALUE_LENGTH = 2000;

    static final String METADATA_COLUMN;

    static final String EXPIRATION_COLUMN;

    /**
     * @see SQLKeyValueStorage#expirationScheduler
     */
    static final long EXPIRATION_TASK_PERIOD_MINS = 1;

    /**
     * Column list built once in the constructor; the bind positions 1 to 4 in dbStore and storeAll
     * follow its order.
     */
    private final String allColumns;

    /**
     * Created by the strategy in the constructor and closed in actionPerformed, which casts it to
     * BoneCPDelegatingDataSource.
     */
    private DataSource dataSource;

    /**
     * Used to persist/remove id:timestamp of records having expiration timestamp != null <br>
     * In case server restarts then all records are loaded from dbs and if expiration != null
     * then added to this map. It makes quick access to entries which need to be checked on expiration
     * without executing query
     */
    private final Map<String, Timestamp> expirableEntries = new ConcurrentHashMap<>();

    /**
     * Each SQLKeyValueStorage instance will init 2 Threads
     * <p>
     * 1) Check (each {@link SQLKeyValueStorage#EXPIRATION_TASK_PERIOD_MINS} minute) the set of
     * {@link SQLKeyValueStorage#expirableEntries} and remove expired ones
     */
    private final ScheduledExecutorService expirationScheduler;

    /**
     * 2) Once a day, shortly before midnight, remove files from the
     * {@link SQLKeyValueStorage#entriesDir} directory which are no longer referenced
     */
    private final ScheduledExecutorService cleanupScheduler;

    /**
     * Directory holding large value files and their marker files; assigned only in the
     * constructor.
     */
    private File entriesDir;

    /**
     * Supplies the data source, the create-table SQL and the migration step; used only while
     * constructing.
     */
    private final SQLStorageDatasourceStrategy strategy;

    /**
     * Order matters: both executors must exist before initializeExpirable schedules on them,
     * entriesDir must exist before any file work, and the table is created and migrated before
     * expiring keys are read from it. Any exception in the database phase is rethrown as a
     * StorageException.
     */
    public SQLKeyValueStorage(SQLStorageDatasourceStrategy strategy) throws StorageException {
        // Both executors use daemon, minimum-priority threads, so they do not keep the JVM alive
        // at exit.
        expirationScheduler = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setDaemon(true)
                        .setNameFormat(strings[29])
                        .setPriority(Thread.MIN_PRIORITY).build()
        );
        cleanupScheduler = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setDaemon(true)
                        .setNameFormat(strings[65])
                        .setPriority(Thread.MIN_PRIORITY).build()
        );
        this.strategy = strategy;

//        storage table columns
        this.allColumns = new StringJoiner(strings[54])
                .add(KEY_COLUMN)
                .add(VALUE_COLUMN)
                .add(METADATA_COLUMN)
                .add(EXPIRATION_COLUMN)
                .toString();
//         create storage dir
        final File storageDir = createStorageDir();
        try {
            // The result of mkdir is ignored; the exists check below decides failure, so an
            // already existing directory passes.
            this.entriesDir = new File(storageDir, strings[5]);
            this.entriesDir.mkdir();
            if (!entriesDir.exists()) {
                throw new StorageException(strings[14]);
            }
        } catch (final Exception e) {
            throw e;
        }
        // Registered before the database work, so a failure in that phase still leaves this
        // listener registered.
        AppScope.registerShutdownListener(this);
        try {
            dataSource = strategy.createDatasource();
            // The table is created first so that migrateStorageDB runs against an existing table.
            initializeDB();
            strategy.migrateStorageDB(dataSource);
            logger.info(strings[59]);
            // Runs last because it reads the migrated table and then starts both background tasks.
            initializeExpirable();
        } catch (final Exception e) {
            throw new StorageException(strings[41] + SQLKeyValueStorage.class.getName(), e);
        }
    }

    /**
     * Passes the table name and four more string-table entries to the strategy, and runs the
     * resulting statement as one update on a connection that is closed afterwards.
     */
    private void initializeDB() throws SQLException {
        logger.info(strings[16], strings[20]);
        final String dbInitQuery = strategy.storageCreateTableQuery(STORAGE_TABLE, strings[40], strings[21],
                strings[48], strings[53]);
        try (Connection connection = dataSource.getConnection()) {
            updateDB(connection, dbInitQuery);
        }
    }

    /**
     * Loads each key (first column) and timestamp (second column) from the startup query into
     * expirableEntries, logs the count, then schedules both periodic tasks. Timestamps that have
     * already passed are picked up by the first scan one minute later.
     */
    private void initializeExpirable() throws SQLException {
        logger.info(strings[50]);
        final String expirableEntriesQuery = strings[63];
        try (
                Connection connection = dataSource.getConnection();
                PreparedStatement ps = connection.prepareStatement(expirableEntriesQuery);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                expirableEntries.put(rs.getString(1), rs.getTimestamp(2));
            }
        }
        logger.info(strings[61], expirableEntries.size());
        logger.info(strings[51]);
        // First run one minute after scheduling, then every EXPIRATION_TASK_PERIOD_MINS minutes;
        // with the value 1 a record can outlive its timestamp by about a minute.
        expirationScheduler.scheduleAtFixedRate(
                () -> {
                    logger.trace(strings[0]);
                    // Keys are collected first and deleted after the loop, because delete goes
                    // through dbDelete, which removes entries from this same map.
                    final List<String> toRemove = new ArrayList<>();
                    final Timestamp currentTime = new Timestamp(System.currentTimeMillis());

                    synchronized (expirableEntries) {
                        for (final Map.Entry<String, Timestamp> entry : expirableEntries.entrySet()) {
//                            if current time is after expiration time -> delete object
                            if (currentTime.after(entry.getValue())) {
                                final String key = entry.getKey();
                                logger.debug(strings[3], key);
                                toRemove.add(key);
                            }
                        }
                    }
                    try {
                        logger.trace(strings[56], toRemove.size());
                        // delete marks the value files, removes the rows and, through dbDelete,
                        // drops these keys from expirableEntries.
                        delete(toRemove.toArray(new String[0]));
                        logger.trace(strings[25]);
                    } catch (final StorageException e) {
                        // An exception escaping a periodic task makes ScheduledExecutorService
                        // cancel all later runs of that task, so a failed delete ends the
                        // expiration scans.
                        throw new RuntimeException(strings[27] + e.getMessage());
                    }
                },
                1,
                EXPIRATION_TASK_PERIOD_MINS,
                TimeUnit.MINUTES
        );
//         clean rubbish files from storage directory (every day shortly before midnight)
        cleanupScheduler.scheduleAtFixedRate(() -> {
            // This task first runs after the seconds from now until 23:59 and then every 86400
            // seconds; at 10:00:00 the delay is 50340 seconds, and after 23:59 the delay is
            // negative, so the first run starts at once.
            logger.info(strings[46]);
            try {
                // Names are the stored references with their first character dropped; any file in
                // entriesDir whose name is not in this set is deleted.
                final Set<String> activeFileNames = getActiveFileNames();
                for (final File file : entriesDir.listFiles()) {
                    if (!activeFileNames.contains(file.getName())) {
                        logger.debug(strings[32], file.getName());
                        file.delete();
                    }
                }
                clearMarkerFiles();
            } catch (final StorageException e) {
                // Only database failures are caught here, so the task stays scheduled for the next
                // day.
                logger.error(strings[62], e.getMessage(), entriesDir.getAbsolutePath());
            }
        }, LocalTime.now().until(LocalTime.MIDNIGHT.minusMinutes(1),
                ChronoUnit.SECONDS), TimeUnit.DAYS.toSeconds(1), TimeUnit.SECONDS);
    }

    /**
     * store and storeAll run their own SQL transaction in place of a caller-driven one.
     */
    @Override
    public boolean beginTransaction(final String key) {
        throw new UnsupportedOperationException(strings[64]);
    }


    @Override
    public void endTransaction(final String key) {
        throw new UnsupportedOperationException(strings[10]);
    }

    /**
     * Replaces the record for key: reads any old row, then with auto-commit off deletes it and
     * marks its value file, writes a large value to a new file, inserts the new row and commits.
     * If any step fails, the transaction is rolled back, markers are cleared so the old file
     * stays, the new file is removed and a StorageException is thrown. An empty Optional stores a
     * null expiration.
     */
    @Override
    public void store(final String key, final String value, final String metadata,
                      final Optional<Timestamp> expiration)
            throws StorageException {
        StorageVO persistedStorageVO = null;
        try (Connection connection = dataSource.getConnection()) {
            try {
//                        Sequnce of all operations are developed to assure atomic storage crud action
//                        Atomic: because all actions with value/metadata/expiration happen altogether
//                        or not happen at all (exception on SQL level)
                final List<StorageVO> oldDBVOsList = dbRead(connection, key);
                // The old rows are read before auto-commit is turned off; only the delete and
                // insert below form the transaction.
                connection.setAutoCommit(false);
                // Only the first matching row is handled; its value file is just marked, so a
                // rollback leaves it in place.
                if (oldDBVOsList.size() > 0) {
//                            get old vo from DB
                    final StorageVO oldDBVO = oldDBVOsList.get(0);
//                            Delete old entry from DB by key
                    dbDelete(connection, key);
//                        mark value file of oldDBVO for deletion
                    markValueFromDiskForDeletionIfNeeded(oldDBVO);
                }
//                create new VO
                persistedStorageVO = new StorageVO(
                        key,
                        value,
                        metadata,
                        expiration.orElse(null)
                );
//                save big value to disk if needed
                saveValueToDiskIfNeeded(persistedStorageVO);
                // After saveValueToDiskIfNeeded the value may be a file reference; for example, a
                // 5000-character value is written to a new file and the row stores the reference.
                dbStore(connection, persistedStorageVO.key, persistedStorageVO.value,
                        persistedStorageVO.metadata, expiration);
//                commit transaction
                connection.commit();
                // Auto-commit is turned back on only on this success path.
                connection.setAutoCommit(true);
//                Add key with expire stamp to expirableEntries set
                expiration.ifPresent(timestamp -> {
                    final Timestamp currentTime = new Timestamp(System.currentTimeMillis());
                    if (timestamp.after(currentTime)) {
                        expirableEntries.put(key, timestamp);
                    }
                });
            } catch (final Exception e) {
//                Rollback of failed transaction
                SafeMethods.rollback(connection);
                // Markers are cleared so the later deletion pass does not remove the old value
                // file of a rolled-back change.
                clearMarkerFiles();
                if (persistedStorageVO != null && persistedStorageVO.value.startsWith("")) {
                    new File(entriesDir, persistedStorageVO.value.substring(1)).delete();
                }
                throw new StorageException(e);
            }
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
        // Runs after the connection is closed and only when no exception was thrown, deleting each
        // marked file together with its marker.
        deleteMarkedFiles();
    }

    /**
     * Batch form of store: one query reads all old rows for the keys, one statement deletes them,
     * and their value files are marked. Each record is then inserted with one reused prepared
     * statement, all in one transaction. Each StorageVO's value is replaced in place by a file
     * reference when it is long, so callers see the reference afterwards.
     */
    @Override
    public void storeAll(final Collection<StorageVO> storages) throws StorageException {
        final String[] keys = storages
                .stream()
                .map(vo -> vo.key)
                .toArray(String[]::new);

        try (Connection connection = dataSource.getConnection()) {
            try {
                final List<StorageVO> oldDBVOsList = dbRead(connection, keys);
                connection.setAutoCommit(false);
                dbDelete(connection, keys);
//                mark value files of old entries for deletion
                for (final StorageVO storageVO : oldDBVOsList) {
                    markValueFromDiskForDeletionIfNeeded(storageVO);
                }
                // Taken once before the inserts, so every record's future check below compares
                // against the same instant.
                final Timestamp currentTime = new Timestamp(System.currentTimeMillis());
                final String query = strings[4] + allColumns + strings[43];
                try (PreparedStatement ps = connection.prepareStatement(query)) {
                    for (final StorageVO storageVO : storages) {
                        saveValueToDiskIfNeeded(storageVO);
                        ps.setString(1, storageVO.key);
                        ps.setString(2, storageVO.value);
                        ps.setString(3, storageVO.metadata);
                        ps.setTimestamp(4, storageVO.expiration);
                        ps.executeUpdate();
                    }
                }
                for (final StorageVO storageVO : storages) {
                    // Only records whose expiration lies in the future enter expirableEntries.
                    if (storageVO.expiration != null) {
                        if (storageVO.expiration.after(currentTime)) {
                            expirableEntries.put(storageVO.key, storageVO.expiration);
                        }
                    }
                }
                connection.commit();
                connection.setAutoCommit(true);
            } catch (final Exception e) {
                SafeMethods.rollback(connection);
                clearMarkerFiles();
                storages.forEach(
                        storageVO -> {
                            if (storageVO.value.startsWith("")) {
                                new File(entriesDir, storageVO.value.substring(1)).delete();
                            }
                        }
                );
                throw new StorageException(e);
            }
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
        deleteMarkedFiles();
    }

    /**
     * Loads every row with the string-table query, then peek swaps each file reference for the
     * file's content before collection. An IOException while reading surfaces as a
     * RuntimeException, not a StorageException.
     */
    @Override
    public List<StorageVO> readAll() throws StorageException {
        final String query = strings[31];
        try (Connection connection = dataSource.getConnection()) {
            return queryMultiple(connection, query)
                    .stream()
//                    Foreach -> read value from file
                    .peek(this::readValueFromDiskIfNeeded)
                    .collect(Collectors.toList());
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Looks up the keys in one query with one bound placeholder per key; keys without a row are
     * simply absent, and the order follows the database.
     */
    @Override
    public List<StorageVO> read(final String... key) throws StorageException {

        try (Connection connection = dataSource.getConnection()) {
            return dbRead(connection, key)
                    .stream()
                    .peek(this::readValueFromDiskIfNeeded)
                    .collect(Collectors.toList());
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
    }

    /**
     * The prefix, after the replaceAll step, is concatenated into the query text between two
     * string-table parts; a null prefix throws NullPointerException at replaceAll.
     */
    @Override
    public List<StorageVO> readPrefixed(final String prefix) throws StorageException {

        final String formattedPrefix = prefix.replaceAll("", strings[37]);

        final String query = strings[49] + formattedPrefix + strings[22];
        try (Connection connection = dataSource.getConnection()) {
            return queryMultiple(connection, query)
                    .stream()
                    .peek(this::readValueFromDiskIfNeeded)
                    .collect(Collectors.toList());
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Prefix handling like readPrefixed but with its own replacement and query parts; returns only
     * the first column of each row and reads no files.
     */
    @Override
    public List<String> prefixedKeys(final String prefix) throws StorageException {
        final String formattedPrefix = prefix.replaceAll("", strings[18]);

        final String query = strings[42] + formattedPrefix + strings[35];
        try (final Connection connection = dataSource.getConnection()) {
            return queryColumn(connection, query);
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Formats one placeholder per key into the template, binds the keys in order and maps the
     * first column to the second. A key returned twice keeps the last value read, and no file
     * lookup happens here.
     */
    @Override
    public Map<String, String> readMetadata(final String... key) throws StorageException {

        final String queryTemplate = strings[2];
        final StringJoiner joiner = new StringJoiner(strings[19]);
        for (int i = 0; i < key.length; i++) {
            joiner.add("?");
        }

        final String objQuery = String.format(queryTemplate, joiner.toString());

        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = prepare(connection, objQuery, key);
             ResultSet rs = ps.executeQuery()) {
            final Map<String, String> pairs = new HashMap<>();
            while (rs.next()) {
                pairs.put(rs.getString(1), rs.getString(2));
            }
            return pairs;
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Pairs the first and second columns of rows matched by the prefix query; it shares its
     * replacement and closing query part with readPrefixed.
     */
    @Override
    public Map<String, String> readPrefixedMetadata(final String prefix) throws StorageException {
        final String formattedPrefix = prefix.replaceAll("", strings[37]);

        final String query = strings[7] + formattedPrefix + strings[22];
        try (Connection connection = dataSource.getConnection()) {
            return queryPair(connection, query);
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Clear all persisted data and remove all large value files
     *
     * @throws StorageException if the table could not be cleared or the files could not be marked for deletion
     */
    @Override
    public void clear() throws StorageException {
        // Empties the table with one update and then clears expirableEntries. If marking the files
        // fails, the markers are cleared, so those files stay on disk until the daily cleanup
        // finds them unreferenced.
        final String sql = strings[39];
        try (Connection connection = dataSource.getConnection()) {
            updateDB(connection, sql);
//        Remove all old records from set containing expirable entries
            expirableEntries.clear();
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
//        Mark each file with flag instead real delete
        try {
            for (final File file : entriesDir.listFiles(
                    (dir, name) -> name.startsWith(""))) {
                new File(entriesDir, strings[57] + file.getName().substring(1))
                        .createNewFile();
            }
            deleteMarkedFiles();
        } catch (final IOException e) {
            clearMarkerFiles();
            throw new StorageException(strings[55] + e.getMessage());
        }
    }

    /**
     * Unlike store, auto-commit is not turned off: the old rows are read, their value files marked
     * and the rows deleted, and marked files are removed only after success. Keys with no row mark
     * nothing.
     */
    @Override
    public void delete(final String... key) throws StorageException {
        try (final Connection connection = dataSource.getConnection()) {
            try {
                final List<StorageVO> oldDBVOsList = dbRead(connection, key);
//                mark all value files for deletion
                for (final StorageVO storageVO : oldDBVOsList) {
                    markValueFromDiskForDeletionIfNeeded(storageVO);
                }
//                delete all rows with the keys from DB table
                dbDelete(connection, key);
            } catch (final Exception e) {
                clearMarkerFiles();
                throw new StorageException(e);
            }
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
        deleteMarkedFiles();
    }

    @Override
    public void deletePrefixed(final String prefix) throws StorageException {

        try (final Connection connection = dataSource.getConnection()) {
            try {
                final List<StorageVO> dbVOList = readPrefixed(prefix);
                final String[] keyArray = new String[dbVOList.size()];
                for (int i = 0; i < dbVOList.size(); i++) {
                    final StorageVO storageVO = dbVOList.get(i);
                    markValueFromDiskForDeletionIfNeeded(storageVO);
                    keyArray[i] = storageVO.key;
                }
                //                    bulk delete all entries with provided keys
                dbDelete(connection, keyArray);
            } catch (final Exception e) {
                clearMarkerFiles();
                throw new StorageException(e);
            }
        } catch (final SQLException e) {
            throw new StorageException(e);
        }
        deleteMarkedFiles();
    }

    /**
     * Reads columns 1 to 4 by position, so every query fed to it must select key, value, metadata
     * and expiration in that order.
     */
    private StorageVO toDTO(final ResultSet rs) throws SQLException {
        return new StorageVO(
                rs.getString(1),
                rs.getString(2),
                rs.getString(3),
                rs.getTimestamp(4)
        );
    }

    /**
     * Runs one statement with no parameters; the caller owns and closes the connection.
     */
    private void updateDB(final Connection connection, final String sql) throws SQLException {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.executeUpdate();
        }
    }

    /**
     * Runs a parameterless query and turns each row into a StorageVO through toDTO; the list is
     * empty when no row matches.
     */
    private List<StorageVO> queryMultiple(final Connection connection, final String sql)
            throws SQLException {
        final List<StorageVO> vos = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                vos.add(toDTO(rs));
            }
        }
        return vos;
    }

    /**
     * Collects only the first column of each row, in result order.
     */
    private List<String> queryColumn(final Connection connection, final String sql) throws SQLException {
        final List<String> keys = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                keys.add(rs.getString(1));
            }
        }
        return keys;
    }

    /**
     * The first column becomes the map key and the second the value; duplicate first-column values
     * keep the last row read.
     */
    private Map<String, String> queryPair(final Connection connection, final String sql) throws SQLException {
        final Map<String, String> pairs = new HashMap<>();
        try (PreparedStatement ps = connection.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                pairs.put(rs.getString(1), rs.getString(2));
            }
        }
        return pairs;
    }

    /**
     * Values up to MAX_VALUE_LENGTH characters stay inline: 2000 characters stay in the row, while
     * 2001 go to a new file named by a fresh UUID, and the VO's value becomes the reference. An
     * IOException becomes a RuntimeException, which the catch blocks in store and storeAll turn
     * into StorageException.
     */
    private void saveValueToDiskIfNeeded(final StorageVO storageVO) {
//        Big value -> generate file name -> save to disk -> replace value with reference to the file

        if (storageVO.value == null) {
            return;
        }
        if (storageVO.value.length() > MAX_VALUE_LENGTH) {
            final File destFile = new File(entriesDir, UuidUtil.generateUuid());
            try {
                // The logged size is the encoded byte count, which can differ from the character
                // count.
                final byte[] bytes = storageVO.value.getBytes(strings[26]);
                FileUtils.writeToFileFast(destFile, bytes);
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            String.format(
                                    strings[38],
                                    bytes.length,
                                    destFile.getAbsolutePath()
                            )
                    );
                }
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
            storageVO.value = "" + destFile.getName();
        }

    }

    private void readValueFromDiskIfNeeded(final StorageVO storageVO) {
//        Value contains reference -> read the value from the referenced file

        if (storageVO.value == null) {
            return;
        }
        if (storageVO.value.length() > 1 && storageVO.value.charAt(0) == '@') {
            final File file = new File(entriesDir, storageVO.value.substring(1));
            if (!file.exists()) {
                return;
            }
            try {
                storageVO.value = FileUtils.readFromFile(file);
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Does not delete: it creates a marker named with the marker prefix plus the referenced file
     * name, and deleteMarkedFiles later removes both. A missing referenced file is only logged. An
     * existing marker makes createNewFile return false, and the IOException aborts the caller's
     * operation.
     */
    private void markValueFromDiskForDeletionIfNeeded(final StorageVO vo) throws IOException {
//        Value contains reference -> simulate delete by creating a deletion marker file for the referenced file

        if (vo.value == null) {
            return;
        }
        if (vo.value.length() > 1 && vo.value.charAt(0) == '@') {
            final File file = new File(entriesDir, vo.value.substring(1));
            if (!file.exists()) {
                logger.warn(String.format(strings[8], file.getAbsolutePath()));
                return;
            }
            if (!new File(entriesDir, strings[57] + file.getName()).createNewFile()) {
                throw new IOException(strings[44] + file.getAbsolutePath());
            }
            if (logger.isDebugEnabled()) {
                logger.debug(strings[28], file.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes each marker and the file named by the marker name without its first three
     * characters. The non-short-circuit & runs both deletions even if the first fails, and the
     * result is only logged. An unlistable entriesDir throws NullPointerException through
     * requireNonNull.
     */
    private void deleteMarkedFiles() {
        for (final File file : Objects.requireNonNull(entriesDir.listFiles())) {
            final String fileName = file.getName();
            if (fileName.startsWith(strings[57])) {
                final boolean deletionStatus = file.delete()
                        & new File(entriesDir, fileName.substring(3)).delete();
                if (logger.isDebugEnabled()) {
                    logger.debug(
                            String.format(
                                    strings[9],
                                    file.getAbsolutePath(),
                                    deletionStatus
                            )
                    );
                }
            }
        }
    }

    /**
     * Deletes every file in entriesDir whose name starts with the prefix at strings[13]; a null
     * listing is skipped. Called on each failure path before the exception is thrown, and by the
     * daily cleanup.
     */
    private void clearMarkerFiles() {
        final File[] markerFiles = entriesDir.listFiles((dir, name) -> name.startsWith(strings[13]));
        if (markerFiles == null) {
            return;
        }
        for (final File markerFile : markerFiles) {
            markerFile.delete();
        }
    }

    /**
     * Inserts one row, binding key, value, metadata and expiration to positions 1 to 4 in
     * allColumns order; an empty Optional binds a null timestamp.
     */
    private void dbStore(final Connection connection, final String key, final String value,
                         final String metadata, final Optional<Timestamp> expiration) throws SQLException {
        final String dbStoreQuery = strings[36] + allColumns + strings[52];
        try (PreparedStatement ps = connection.prepareStatement(dbStoreQuery)) {
            ps.setString(1, key);
            ps.setString(2, value);
            ps.setString(3, metadata);
            ps.setTimestamp(4, expiration.orElse(null));
            ps.executeUpdate();
        }
    }

    /**
     * Expands the template with one '?' per key, joined by the allColumns separator, then binds
     * each key by position; for example, three keys give three placeholders bound at 1, 2 and 3.
     */
    private List<StorageVO> dbRead(final Connection connection, final String... keys) throws SQLException {
        final String queryTemplate = strings[17];
        final StringJoiner joiner = new StringJoiner(strings[54]);
        for (int i = 0; i < keys.length; i++) {
            joiner.add("?");
        }
        final List<StorageVO> vos = new ArrayList<>();
        try (PreparedStatement ps = prepare(connection, String.format(queryTemplate, joiner.toString()), keys);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                vos.add(toDTO(rs));
            }
        }
        return vos;
    }

    /**
     * Binds each parameter as a string at 1-based positions; if binding fails the statement is
     * closed here, because the caller's try-with-resources has not received it yet.
     */
    private PreparedStatement prepare(final Connection connection, final String sql, final String... params)
            throws SQLException {
        final PreparedStatement ps = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
        } catch (final SQLException e) {
            ps.close();
            throw e;
        }
        return ps;
    }

//    Delete entries with provided keys
    private void dbDelete(final Connection connection, final String... keys) throws SQLException {
        final String deleteQueryTemplate = strings[30];
        final StringJoiner joiner = new StringJoiner(strings[54]);
        for (int i = 0; i < keys.length; i++) {
            joiner.add("?");
        }
        try (PreparedStatement ps = prepare(connection, String.format(deleteQueryTemplate, joiner.toString()), keys)) {
            ps.executeUpdate();
        }
        for (final String key : keys) {
            expirableEntries.remove(key);
        }
    }

    /**
     * Drops the first character of each first-column value, turning a stored reference into the
     * bare file name that is compared with the entriesDir listing.
     */
    private Set<String> getActiveFileNames() throws StorageException {
        final String query = strings[12];
        final Set<String> values = new HashSet<>();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(strings[15]);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                values.add(rs.getString(1).substring(1));
            }
        } catch (final SQLException e) {
            throw new StorageException(e);
        }

        return values;
    }

    /**
     * Uses the data dir from ManagerRegistry; the result of mkdirs is ignored, and the second
     * exists check decides failure, so a directory created meanwhile by someone else still passes.
     */
    private File createStorageDir() throws StorageException {
        final File dataDir = ManagerRegistry.getInstance().getDataDir();
        final File storageDir = new File(dataDir, strings[45]);
        if (!storageDir.exists()) {
            logger.debug(String.format(strings[24], storageDir.getAbsolutePath()));
            storageDir.mkdirs();
        }
        if (!storageDir.exists()) {
            throw new StorageException(String.format(strings[60], storageDir.getAbsolutePath()));
        }
        return storageDir;
    }

    /**
     * Release all resources, returns to pool all connections
     *
     * @param event shutdown event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        logger.info(strings[34]);
        if (dataSource != null) {
            Errors.rethrow().wrap(
                    (Throwing.Runnable) () -> ((BoneCPDelegatingDataSource) dataSource).close()
            ).run();
            logger.info(strings[47]);
        }
        expirationScheduler.shutdown();
        cleanupScheduler.shutdown();
        Errors.suppress().wrap((Throwing.Runnable) () -> {
            expirationScheduler.awaitTermination(10, TimeUnit.SECONDS);
            cleanupScheduler.awaitTermination(10, TimeUnit.SECONDS);
        }).run();
    }

    static {
        // Builds the 66-entry string table that every query, log message, thread name and constant
        // in this class reads; the table, column and directory constants and the logger are
        // assigned only after it is filled.
        final String[] decoded = new String[66];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = ' ';
        int position = -1;
        int key = 108;
        boolean secondBlock = false;
//        each segment is preceded by its length and XOR-encoded with a rotating key
        while (true) {
            position++;
            final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // After the first block ends, the loop resets and runs once more over a second block
            // with a different starting key, then stops.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0013';
            position = -1;
            key = 46;
            secondBlock = true;
        }
        strings = decoded;
        STORAGE_TABLE = decoded[1];
        EXPIRATION_COLUMN = decoded[33];
        KEY_COLUMN = decoded[11];
        VALUE_COLUMN = decoded[58];
        LARGEVALUE_STORAGE_DIR_NAME = decoded[6];
        METADATA_COLUMN = decoded[23];
        logger = LogManager.getLogger(SQLKeyValueStorage.class);
    }

    /**
     * Filled once by the static initializer before any constructor runs; every index read
     * elsewhere must stay below 66.
     */
    private static final String[] strings;
}
