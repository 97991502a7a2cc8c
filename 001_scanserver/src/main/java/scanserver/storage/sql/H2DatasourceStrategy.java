/*
 * Builds a pooled BoneCP datasource for an H2 database file in the application's data directory,
 * returns the create-table query for the key/value storage table, and copies rows from an older
 * database file into that table. storageCreateTableQuery stores the table and column names in
 * instance fields, and migrateStorageDB reads them, so it must run first or migration returns
 * without copying. migrateStorageDB expects the datasource that createDatasource returns, because
 * it unwraps the BoneCP pool to find the current URL. Finished migration schedules the old pool's
 * close and the old files' deletion on the janitor.
 */
package scanserver.storage.sql;

import com.jolbox.bonecp.BoneCPDataSource;

import java.io.File;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import persistence.PersistenceFacade;

import scanclient.util.StringUtils;

import scanserver.AppScope;
import scanserver.managers.ManagerRegistry;
import scanserver.util.BoneCPDelegatingDataSource;

public class H2DatasourceStrategy implements SQLStorageDatasourceStrategy {
  
  /**
   * Declared before the other constants because static initializers run in textual order, and the
   * file-name constants below index into this array.
   */
  private static final String[] STRINGS = decodeStrings();
  
  private static Logger logger = LogManager.getLogger(H2DatasourceStrategy.class);
  
  private static final String DB_FILE_NAME = STRINGS[52];
  private static final String OLD_DB_FILE_PREFIX = STRINGS[2];
  
  private String tableName;
  private String objKeyColName;
  private String valColName;
  private String metadataColName;
  private String expirationColName;
  private File oldPageStoreDBBackup;
  
  /**
   * Fills the 68-slot table from two chunks; the second chunk starts at the index the first
   * returns, so the two chunks never overwrite each other.
   */
  private static String[] decodeStrings() {
    String[] decoded = new String[68];
    int count = decodeChunk("", '#', 15, decoded, 0);
    decodeChunk("", '\u0015', 8, decoded, count);
    return decoded;
  }
  
  // Each chunk holds entries prefixed by their length; the first entry's length is passed in
  private static int decodeChunk(String data, int length, int key, String[] decoded, int count) {
    // pos walks the chunk; each pass reads one entry of the current length, then reads the next
    // entry's length from the character that follows it.
    int pos = 0;
    while (true) {
      char[] chars = data.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        // Each character is XORed with the chunk key combined with a mask that repeats every seven
        // positions.
        chars[j] = (char) (chars[j] ^ (key ^ mask(j % 7)));
      }
      decoded[count++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length()) {
        return count;
      }
      // A length is stored as a single character, so one entry can hold at most 65535 characters.
      length = data.charAt(pos);
      pos++;
    }
  }
  
  /**
   * Positions 0 to 5 have their own masks, and position 6 takes the default.
   */
  private static int mask(int position) {
    switch (position) {
      case 0:
        return 84;
      case 1:
        return 66;
      case 2:
        return 25;
      case 3:
        return 8;
      case 4:
        return 16;
      case 5:
        return 18;
      default:
        return 121;
    }
  }
  
  /**
   * Renames any old page-store file before the URL is built, so H2 does not open it in place. The
   * configured JDBC URL is kept, and only one segment of it is swapped for the local file path.
   */
  @Override
  public DataSource createDatasource() throws Exception {
    logger.info(STRINGS[34]);
    File dbDir = new File(ManagerRegistry.getInstance().getDataDir(), STRINGS[16]);
    // Back up an old page store database file if present
    backupOldPageStoreDBFileForMigration(dbDir);
    Properties dbprops = PersistenceFacade.dbConfig;
    
    // The base is the absolute path of the database file under the dedicated subdirectory, plus a
    // fixed prefix.
    String dbBase = STRINGS[60] + Paths.get(dbDir.getAbsolutePath(), DB_FILE_NAME).toString() + "";
    // A listen-port suffix is added only when a port is configured, and a null or empty value
    // leaves the base unchanged.
    if (!StringUtils.nullOrEmpty(AppScope.getDBProperties().getKVStoreH2ListenPort()))
      dbBase += STRINGS[61] + AppScope.getDBProperties().getKVStoreH2ListenPort() + "";
    String jdbcurl = dbprops.getProperty(STRINGS[11]);
    // The segment replaced is built from a fixed prefix and another configured property; if the
    // URL lacks that exact text, replace leaves it as configured.
    String dbLoc = jdbcurl.replace(STRINGS[38] + dbprops.getProperty(STRINGS[53]) + "", dbBase);
    logger.info(STRINGS[48], dbLoc);

    BoneCPDataSource bds = new BoneCPDataSource();
    bds.setDriverClass(dbprops.getProperty(STRINGS[10]));
    bds.setJdbcUrl(dbLoc);
  
    bds.setUsername("");
    bds.setPassword("");

    bds.setProperties(AppScope.getDBProperties().getDatasourcePropertiesAsBoneCP());
    logger.info(STRINGS[44]);
    
    // migrateStorageDB casts back through this wrapper, so returning a different DataSource type
    // would make migration fail with a ClassCastException.
    return new BoneCPDelegatingDataSource(bds, true);
  }

  /**
   * Stores the names as a side effect because migrateStorageDB builds its SELECT and INSERT from
   * them.
   */
  @Override
  public String storageCreateTableQuery(String tableName, 
      String objKeyColName, String valColName, String metadataColName, String expirationColName) {
    this.tableName = tableName;
    this.objKeyColName = objKeyColName;
    this.valColName = valColName;
    this.metadataColName = metadataColName;
    this.expirationColName = expirationColName;
    
    return String.format(STRINGS[41], 
        tableName, objKeyColName, valColName, metadataColName, expirationColName);
  }

  /**
   * Copies the rows of the old H2 database, if present, into the current storage table.
   */
  @Override
  public void migrateStorageDB(DataSource ds) throws Exception {
    
    // The old file is looked up in a folder of the data directory itself, not in the subdirectory
    // that createDatasource uses.
    File dbDir = ManagerRegistry.getInstance().getDataDir();
    final File h82OldDbDirIfPresent = new File(dbDir, STRINGS[7]);
    final File h82OldDb = new File(h82OldDbDirIfPresent, 
        String.format(STRINGS[54], OLD_DB_FILE_PREFIX, DB_FILE_NAME, STRINGS[3]));
    final File oldH2Db1419H2StoreDbTmp = new File(h82OldDbDirIfPresent, 
        String.format(STRINGS[50], OLD_DB_FILE_PREFIX, DB_FILE_NAME, STRINGS[55]));
    boolean performJdbcH2MigrationOp;
    
    // Migration is wanted only when the old file exists. Both early returns here happen before the
    // try block, so no cleanup or deletion is scheduled.
    if(h82OldDb.exists()) {
      performJdbcH2MigrationOp = true;
      
      // A null table name means storageCreateTableQuery has not run yet, so there is nothing to
      // copy into.
      if(tableName == null) {
        logger.debug(STRINGS[20]);
        return;
      }
    } else {
      logger.debug(STRINGS[1]);
      performJdbcH2MigrationOp = false;
      return;
    }
    
    // Derive the URL of the old database from the current datasource URL
    BoneCPDataSource bcpds = (BoneCPDataSource) ((BoneCPDelegatingDataSource) ds).getTargetDataSource(); 
    final String jdbcUrlTmp = bcpds.getJdbcUrl();
    final String jdbcUrl;
    // indexOf greater than zero means the marker occurs after the first character; a URL that
    // starts with the marker falls through to the next branch.
    if(jdbcUrlTmp.indexOf(STRINGS[24]) > 0)
      jdbcUrl = jdbcUrlTmp.replace(STRINGS[17], STRINGS[42]);
    else if(jdbcUrlTmp.indexOf(STRINGS[25]) > 0)
      jdbcUrl = jdbcUrlTmp;
    else
      jdbcUrl = jdbcUrlTmp + STRINGS[49];
    
    final String jdbcUrlFinal;
    if(jdbcUrl.indexOf(STRINGS[47]) > 0)
      jdbcUrlFinal = jdbcUrl.replace(STRINGS[45], "");
    else
      jdbcUrlFinal = jdbcUrl;
    
    // The derived URL addresses the old database, and the second pool below connects to it with
    // the driver of the current pool.
    final String jdbcUrl142 =
        jdbcUrlFinal.replace(STRINGS[35], STRINGS[13]);
    
    logger.debug(STRINGS[39]);
    BoneCPDataSource bds = null;
    // The early exit for an already filled target table logs and shuts down with its own texts
    boolean skippedForExistingRows = false;
    
    try {
      bds = new BoneCPDataSource();
      bds.setDriverClass(bcpds.getDriverClass());
      bds.setJdbcUrl(jdbcUrl142);
    
      bds.setUsername("");
      bds.setPassword("");
      
      bds.setProperties(AppScope.getDBProperties().getDatasourcePropertiesAsBoneCP());
      
      logger.debug(STRINGS[66]);
      int rowCount = 0;
      // The count runs against the current table through the current pool, not the old one.
      try ( Connection conn = bcpds.getConnection();
          PreparedStatement pstmt = conn.prepareStatement(STRINGS[67] + tableName) ) {
        try ( ResultSet rs = pstmt.executeQuery() ) {
          if ( rs.next() ) {
            long count = rs.getLong(1);
            // rowCount is really a flag: 1 when the current table is empty, else 0. A count of 5
            // gives 0, so no rows are copied. An empty result set also leaves it 0.
            rowCount = count == 0 ? 1 : 0;
            logger.debug(STRINGS[59] + count);
          }
        } 
      }
      
      // Existing rows are never overwritten; the flag makes the finally block pick its alternate
      // texts and statement.
      if(rowCount == 0) {
        logger.debug(STRINGS[23]);
        skippedForExistingRows = true;
        return;
      }
      
      List<String> objKey = new ArrayList<>();
      List<String> val = new ArrayList<>();
      List<String> metadata = new ArrayList<>();
      List<java.sql.Timestamp> expiration = new ArrayList<>();
      
      //Load data from old table columns
      try ( Connection conn = bds.getConnection();
          PreparedStatement pstmt = conn.prepareStatement(STRINGS[18] + tableName) ) {
        try ( ResultSet rs = pstmt.executeQuery() ) {
          while(rs.next()) {
            objKey.add(rs.getString(1));
            val.add(rs.getString(2));
            metadata.add(rs.getString(3));
            expiration.add(rs.getTimestamp(4));
          } 
        }
      }  
        
      // The four lists are filled together row by row, so differing sizes mean a row was read only
      // partly.
      if(objKey.size() != val.size() || objKey.size() != metadata.size() ||
          objKey.size() != expiration.size())
        throw new Exception(STRINGS[26]);
      
      // An empty old table returns here, but the finally block still schedules deletion of the old
      // files.
      if(objKey.size() == 0) {
        logger.debug(STRINGS[43]);
        return;
      } else {
        
        final String columns;
        columns = new StringJoiner(STRINGS[32])
                              .add(objKeyColName)
                              .add(valColName)
                              .add(metadataColName)
                              .add(expirationColName)
                              .toString();
        
        StringBuilder builder;
        String insertValuesStatement;
        // This literal text is only logged; the rows are written through the parameterized
        // statement built next.
        builder = new StringBuilder();
        builder.append(STRINGS[30]).append(tableName).append(STRINGS[9])
               .append(columns).append(STRINGS[6]).append(STRINGS[51]);
        for(int i = 0; i < objKey.size(); i++) {
          builder
                 .append("")
                 .append(handleString(objKey.get(i)))
                 .append("")
                 .append(handleString(val.get(i)))
                 .append("")
                 .append(handleString(metadata.get(i)))
                 .append("")
                 .append(expiration.get(i) != null ? 
                     handleString(expiration.get(i).toString()) : null)
                 .append("");
          if(i < objKey.size() - 1)
            builder.append("");
        }
        builder.append("");
        
        insertValuesStatement = builder.toString();
        logger.info(STRINGS[19], insertValuesStatement);
        
        StringBuilder pstmtBuilder = new StringBuilder();
        pstmtBuilder.append(STRINGS[14]).append(tableName)
              .append(STRINGS[21])
              .append(columns).append(STRINGS[36])
              .append(STRINGS[37]);
        // One placeholder group is appended per row, so a single INSERT carries every row.
        for(int j = 0; j < objKey.size(); j++) {
          pstmtBuilder.append(STRINGS[63]);
          if(j < objKey.size() - 1)
            pstmtBuilder.append("");
        }
        pstmtBuilder.append("");
        
        insertValuesStatement = pstmtBuilder.toString();
        
        try ( Connection conn = bcpds.getConnection();
            PreparedStatement pstmt = conn.prepareStatement(insertValuesStatement) ) {
          // Row k binds parameters 4k+1 to 4k+4; for k = 2 these are 9, 10, 11 and 12, matching
          // the column order of the SELECT.
          for(int k = 0; k < objKey.size(); k++) {
            pstmt.setString((k * 4) + 1, objKey.get(k));
            pstmt.setString((k * 4) + 2, val.get(k));
            pstmt.setString((k * 4) + 3, metadata.get(k));
            pstmt.setTimestamp((k * 4) +  4, expiration.get(k));
          }
          pstmt.executeUpdate();
        }
      }
      
    } catch (Exception e) {
      // Clearing the flag stops the old files from being deleted when copying fails, so the data
      // can be tried again later.
      performJdbcH2MigrationOp = false;
      throw e;
    } finally {
      
      // Runs for every path inside the try, including the early returns. It executes one of two
      // statements on the old database, then closes its pool after 30 seconds instead of at once.
      if(bds != null)
      {
        final BoneCPDataSource bds1 = bds;
        logger.info(skippedForExistingRows ? STRINGS[28] : STRINGS[0]);
        try ( Connection conn = bds1.getConnection();
            Statement stmt = conn.createStatement() ) {
          stmt.execute(skippedForExistingRows ? STRINGS[62] : STRINGS[46]);
          logger.info(skippedForExistingRows ? STRINGS[64] : STRINGS[31]);
        } catch (Exception e) {
          logger.warn(skippedForExistingRows ? STRINGS[29] : STRINGS[40]);
        }
        // A failed statement is only logged, so the close is always scheduled once the pool
        // exists.
        AppScope.getJanitor().schedule(() -> {
          logger.info(STRINGS[5]);
          bds1.close();
        }, 30, TimeUnit.SECONDS);
      }
      
      // Deletion waits 60 seconds, after the pool close at 30 seconds, so the files are no longer
      // held open.
      if(performJdbcH2MigrationOp) {
        logger.debug(skippedForExistingRows ? STRINGS[8] : STRINGS[56]);
        
        AppScope.getJanitor()
                .schedule(
                  () -> { 
                    logger.info(STRINGS[65]);
                    // A file that still exists after a failed delete is logged with a warning and
                    // is not retried.
                    boolean deleted = h82OldDb.delete();
                    if(h82OldDb.exists() && !deleted) {
                      logger.warn(STRINGS[58],
                          h82OldDb.getName());
                    }
                      
                    deleted = oldH2Db1419H2StoreDbTmp.delete();
                    if(oldH2Db1419H2StoreDbTmp.exists() && !deleted)
                      logger.warn(STRINGS[57],
                          oldH2Db1419H2StoreDbTmp.getName());
                },
                60, TimeUnit.SECONDS);
        
      }
    }
  }
  
  /**
   * Only checks the directory passed in. The rename's result is not checked, so a failed rename
   * leaves the old file in place without notice.
   */
  private void backupOldPageStoreDBFileForMigration(File dbDir) {
    // Check for old pagestore db files for backup
    final File oldPageStoreDb = new File(dbDir, 
        String.format(STRINGS[15], STRINGS[12], STRINGS[33]));
    if( !oldPageStoreDb.exists()) {
      return;
    }

    oldPageStoreDBBackup = 
        new File(dbDir, String.format(STRINGS[4], STRINGS[22], oldPageStoreDb.getName()));
    oldPageStoreDb.renameTo(oldPageStoreDBBackup);
  }
  
  /**
   * Null and empty input both map to the same fixed table entry, and any other input is built from
   * s itself.
   */
  private static String handleString(final String s) {
    return StringUtils.nullOrEmpty(s) ? STRINGS[27] : "" +  s + "";
  }
  
}
