/*
 * Exports a released item into a relational database through a pooled JDBC connection. configure
 * reads the DataSource parameter, loads the matching non-deleted DataSourceDef through Hibernate
 * and fills a BoneCP configuration; start builds the pool from that configuration and stop shuts
 * it down, so the calls must come in that order. release decodes the item's action list from XML
 * and evaluates each mapped expression. It then runs each active action as an INSERT or a
 * stored-procedure call on one connection, committing once at the end or rolling everything back.
 * The "InsertId" shared object carries a generated key or a function result from one action to the
 * actions after it.
 */
package scanserver.released.dests;

import com.miriria.tc.model.object.INode;
import com.jolbox.bonecp.BoneCP;
import com.jolbox.bonecp.BoneCPConfig;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import scanclient.model.DataSourceDef;
import scanclient.util.EncryptUtils;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

import daltetec.model.release.DbReleaseCommon.DBRAction;
import daltetec.model.release.DbReleaseCommon.DBRActionType;
import daltetec.util.DbUtils;
import daltetec.util.DbUtils.ColumnDef;
import daltetec.util.DbUtils.TableDef;
import daltetec.util.SafeMethods;

import scanserver.released.rdpi.ConfigurationException;
import scanserver.released.rdpi.LifecycleException;
import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseException;
import scanserver.released.rdpi.ReleaseLog;
import scanserver.util.hibernate.HibernateUtil;

/**
 * The pool fields are set by configure and start and cleared by stop; release uses conPool
 * directly, so it needs start to have run first.
 */
public class DatabaseRelease extends AbstractReleaseDestination
{
	private static final String VAR_IMAGES_PATH = "ItemImagesPath";
	/**
	 * Key under which getProcedureColumnsInfo stores the procedure's return-value argument;
	 * ordinary arguments are numbered from "1", so "0" cannot collide with them. Whether this key
	 * is present decides if the call text begins with "? =" and if every later parameter index
	 * shifts by one.
	 */
	private static final String FUNCTION_RETURN_VALUE = "0";
	/**
	 * Orders shorter strings first, then lexically, so digit-only keys sort numerically without
	 * parsing: "2" comes before "10", whereas plain string order would put "10" before "2".
	 */
	private static final Comparator<String> PARAM_NUMBER_ORDER = new Comparator<String>() {
		@Override public int compare(String a, String b) { return (a.length() != b.length()) ? a.length() - b.length() : a.compareTo(b); }
	};
	/**
	 * Set in configure; release, stop and setValuesOnStatement all log through it.
	 */
	private ReleaseLog LOG;
	/**
	 * Built in configure, consumed by start, and set back to null by stop.
	 */
	private BoneCPConfig conPoolConfig = null;
	private BoneCP conPool = null;
	/**
	 * Stays 1 until configure replaces it with the data source's maximum connection count,
	 * matching release concurrency to the size of the pool.
	 */
	private int maxThreads = 1;
	public DatabaseRelease()
	{
		super();
	}
	@Override
	public void configure(ReleaseDestinationConfiguration configuration, ReleaseLog log) throws ConfigurationException
	{
		LOG = log;
        // The parameter names a DataSourceDef; a null or empty name is rejected before any
        // Hibernate lookup.
        final String dsName = configuration.getParameter("DataSource");
        if(dsName == null || dsName.equals("")) {
            throw new ConfigurationException("Invalid value for parameter DataSource: " + dsName);
        }
        DataSourceDef dsDef = null;
        try {
            // uniqueResult gives null when no non-deleted definition has this name, which is
            // reported separately below; any failure inside the query is wrapped as a
            // ConfigurationException.
            dsDef = HibernateUtil.execHbAction(
                new HibernateUtil.HbAction<DataSourceDef>() { @Override public DataSourceDef doAction(Session session) throws Exception {
                    return (DataSourceDef)session.createQuery("from DataSourceDef where name = :dsName and deleted = false").
                        setString("dsName", dsName).uniqueResult();
                } }, false);
        } catch (Exception ex) {
            throw new ConfigurationException("Error while loading DataSource Definition " + dsName,ex);
        }
        if(dsDef == null) {
            throw new ConfigurationException("Could not load DataSource Definition " + dsName);
        }
        try {
            conPoolConfig = new BoneCPConfig();
            conPoolConfig.setPoolName(dsName);
            conPoolConfig.setJdbcUrl(dsDef.getUrl());
            conPoolConfig.setUsername(dsDef.getUsername());
            // The definition stores the password encrypted, so it is decrypted before the pool
            // sees it; a decryption error ends up in the catch below.
            conPoolConfig.setPassword(EncryptUtils.decryptString(dsDef.getPassword()));
            // With a single partition, the per-partition minimum and maximum are the limits for
            // the whole pool.
            conPoolConfig.setPartitionCount(1);
            conPoolConfig.setMinConnectionsPerPartition(dsDef.getMinConnections());
            conPoolConfig.setMaxConnectionsPerPartition(dsDef.getMaxConnections());
        } catch (Exception ex) {
            throw new ConfigurationException("Error while configuring Connection Pool " + dsName,ex);
        }
        this.maxThreads = dsDef.getMaxConnections();
	}
	@Override
	public int getMaxConcurrentThreads()
	{
		return maxThreads;
	}
	@Override
	public void start() throws LifecycleException
	{
        try
        {
            // Connections are opened here rather than in configure; Throwable is caught so that
            // driver errors also surface as a LifecycleException.
            conPool = new BoneCP(conPoolConfig);
        }
        catch(Throwable t) {
            throw new LifecycleException("Error while creating Connection Pool " + conPoolConfig.getPoolName(),t);
        }
	}
	@Override
	public void stop() throws LifecycleException
	{
        // When start never created a pool, or stop has already run, this method does nothing.
        if(conPool != null) {
            try {
                conPool.shutdown();
            }
            catch(Throwable t) {
                LOG.warn("Exception while shutting-down Connection Pool " + conPoolConfig.getPoolName(), t);
            }
            finally {
                // The finally block clears both fields even when shutdown throws, so configure
                // must run again before a later start.
                conPool = null;
                conPoolConfig = null;
            }
        }
	}
	@Override
	public void release(ReleaseContext context) throws ReleaseException
	{
		// Each call re-reads the action list from the release parameters, so changes made to the
		// action objects here last only for this call.
		INode rItem = context.getReleaseItem();
		if(LOG.isDebugEnabled()) {
			LOG.debug(String.format("Exporting to DB %s %d",rItem.getTypeName(),rItem.getId()));
		}
        try {
            @SuppressWarnings("unchecked")
            List<DBRAction> dbActions = (List<DBRAction>)ObjUtils.objFromXml(context.getReleaseParameter("Actions"));
            // An empty list only logs a warning; no connection is taken from the pool.
            if(dbActions.isEmpty()) {
                LOG.warn("No Database Actions for Item #" + rItem.getId());
            }
            else {
                // One connection serves all actions of the item.
                Connection conn = conPool.getConnection();
                try {
                    // With auto-commit off, every action of this item commits together at the end
                    // or rolls back together.
                    conn.setAutoCommit(false);
                    for(DBRAction dbAction : dbActions) {
                        // Inactive actions are skipped before any of their expressions are
                        // evaluated.
                        if(!dbAction.active) {
                            LOG.debug("DBRAction '" + dbAction.name + "' is disabled, ignoring.");
                            continue;
                        }
                        if(LOG.isDebugEnabled()) {
                            LOG.debug("Processing DBRAction '" + dbAction.name + "'");
                        }
                        // One value per mapped column, sorted by column name (procedure parameter numbers in numeric order); null when there is no expression.
                        List<DBValue> values = new ArrayList<DBValue>(dbAction.fieldmap.size());
                        // This sorted list fixes both the column order in the INSERT text and the
                        // order of values, so values.get(i) matches the i-th "?" placeholder.
                        List<String> cols = new ArrayList<String>(dbAction.fieldmap.keySet());
                        // A null comparator means natural String order. For example, procedure
                        // keys {"10","1","2"} become "1","2","10", and insert columns
                        // {"name","code"} become "code","name".
                        Collections.sort(cols, (dbAction.actionType == DBRActionType.PROCEDURE) ? PARAM_NUMBER_ORDER : null);
                        for(String col : cols) {
                            String expr = dbAction.fieldmap.get(col);
                            Object value;
                            // A mapping without an expression becomes null and is later bound with
                            // setNull.
                            if(expr == null) {
                                value = null;
                            }
                            else {
                                value = context.evaluateExpression(expr);
                            }
                            values.add(new DBValue(col,value,expr));
                        }
                        // Set default action type
                        if(dbAction.actionType == null) {
                            // This happens after the values are built, so a missing type only
                            // affects the checks below.
                            dbAction.actionType = DBRActionType.INSERT;
                        }
                        if(LOG.isDebugEnabled()) {
                            LOG.debug("DBRAction '" + dbAction.name + "' type: " + dbAction.actionType);
                        }
                        // The check is needed because generateInsertSql trims a trailing ", " and
                        // would fail on an empty column list; a procedure with no values still
                        // runs.
                        if(values.isEmpty() && dbAction.actionType==DBRActionType.INSERT) {
                            // Skip inserts without any values
                            continue;
                        }
                        PreparedStatement ps; boolean supportsGeneratedKeys = false; Map<String,ColumnDef> colTypes;
                        if(dbAction.actionType == DBRActionType.INSERT) {
                            String sql = generateInsertSql(dbAction,cols);
                            try {
                                // Generated keys are requested up front; if the driver refuses,
                                // the statement is prepared again without them and InsertId is
                                // left alone.
                                ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
                                supportsGeneratedKeys = true;
                            }
                            catch(Exception nsEx) {
                                LOG.warn("Jdbc driver does not support returning generated keys",nsEx);
                                ps = conn.prepareStatement(sql);
                            }
                            // Column metadata is keyed by lowercase name so that
                            // setValuesOnStatement can look up mapped columns regardless of case.
                            colTypes = getTableColumnsInfo(conn,dbAction.table);
                        }
                        else if(dbAction.actionType == DBRActionType.PROCEDURE) {
                            // The argument metadata is read before the call text is built, because
                            // the text depends on whether a return value exists.
                            colTypes = getProcedureColumnsInfo(conn,dbAction.table);
                            String call = generateProcedureCall(dbAction,colTypes);
                            ps = conn.prepareCall(call);
                        }
                        else {
                            // The thrown ReleaseException passes through the rollback below and is
                            // rethrown unchanged by the outer catch.
                            throw new ReleaseException("Unknown DBRAction type: " + dbAction.actionType);
                        }
                        try {
                        // Values are bound by column JDBC type, and out parameters are registered,
                        // before the statement runs.
                        setValuesOnStatement(ps,dbAction,values,colTypes,conn);
                        if(dbAction.actionType == DBRActionType.INSERT) {
                            int rowCount = ps.executeUpdate();
                            LOG.info("DBRAction '" + dbAction.name + "' affected " + rowCount + " rows");
                            // This runs only when the statement was prepared with
                            // RETURN_GENERATED_KEYS; otherwise InsertId keeps whatever an earlier
                            // action set.
                            if(supportsGeneratedKeys) {
                                // Each insert or function result overwrites "InsertId", with no value when an insert
                                // returns no key, so later actions see the key from the most recent one.
                                try { context.setSharedObject("InsertId",new Integer(getAutoGeneratedKey(ps))); }
                                catch(Exception e) { LOG.warn("Failed to set generated key to output param",e); context.setSharedObject("InsertId",null); }
                            }
                        }
                        else if(dbAction.actionType == DBRActionType.PROCEDURE) {
                            // Only the function result at index 1 is read back; any result set or
                            // update count is left unread.
                            ps.execute(); // can return a result set or an updated row count
                            // Index 1 is the "? =" placeholder that setValuesOnStatement
                            // registered as an out parameter when the "0" key exists.
                            if(colTypes.containsKey(FUNCTION_RETURN_VALUE)) {
                                context.setSharedObject("InsertId", (Serializable)((CallableStatement)ps).getObject(1));
                            }
                        }
                        } finally { SafeMethods.close(ps); }
                    }
                    // The commit happens only after every action succeeds, so one failing action
                    // undoes all earlier inserts for this item.
                    conn.commit();
                }
                catch(Exception ex) {
                    // If rollback itself throws, that exception replaces the original one.
                    conn.rollback();
                    throw ex;
                }
                finally {
                    // The connection is closed whether the actions commit or fail.
                    SafeMethods.close(conn);
                }
            }
		} catch (Exception ex) {
			// ReleaseException passes through as is; every other exception is wrapped so callers
			// only see ReleaseException.
			if(ex instanceof ReleaseException) {
			    throw (ReleaseException)ex;
            }
            else {
                throw new ReleaseException(ex);
            }
		}
	}
	/**
	 * Builds a positional INSERT with table and column names inserted verbatim. For table "items"
	 * and columns ["code","name"], the result is "INSERT INTO items (code, name) VALUES (?, ?)".
	 */
	private String generateInsertSql(DBRAction dbAction, List<String> columns) {
	    StringBuilder sbCols = new StringBuilder();
        StringBuilder sbParams = new StringBuilder();
        for(String col : columns) {
            sbCols.append(col).append(", ");
            sbParams.append("?, ");
        }
        // StringBuilder.delete clamps the end to the length, so this removes the final ", "; it
        // requires at least one column.
        sbCols.delete(sbCols.length()-2,Integer.MAX_VALUE);
        sbParams.delete(sbParams.length()-2,Integer.MAX_VALUE);
        return "INSERT INTO " + dbAction.table + " (" + sbCols.toString() + ") VALUES (" + sbParams.toString() + ")";
	}
	/**
	 * The call text is built in JDBC escape syntax.
	 */
	private String generateProcedureCall(DBRAction dbAction, Map<String,ColumnDef> colTypes) {
	    if(colTypes.isEmpty()) {
	        return "{call " + dbAction.table + "}";
        }
        StringBuilder sb = new StringBuilder("{");
        // A return-value argument adds a leading out placeholder, for example "{? = call proc(?,
        // ?)}" when fieldmap has keys "1" and "2".
        if(colTypes.containsKey(FUNCTION_RETURN_VALUE)) {
            sb.append("? = call ");
        }
        else {
            sb.append("call ");
        }
        sb.append(dbAction.table).append("(");
        int paramIndex = 1;
        // Placeholders are counted from the fieldmap keys "1", "2", … and counting stops at the
        // first missing number, independent of how many arguments the metadata lists.
        while(dbAction.fieldmap.containsKey(String.valueOf(paramIndex))) {
            sb.append("?, ");
            paramIndex++;
        }
        // With no numbered keys the text ends in "proc(", and the else branch drops just the "(",
        // giving "{call proc}" or "{? = call proc}".
        if(paramIndex > 1) {
            sb.delete(sb.length()-2,sb.length()).append(")");
        }
        else {
            sb.delete(sb.length()-1,sb.length());
        }
        sb.append("}");
        return sb.toString();
    }
    /**
     * Splits a possibly qualified name into catalog, schema and table, then reads that table's
     * column metadata.
     */
    private Map<String,ColumnDef> getTableColumnsInfo(Connection conn, String table) throws SQLException {
		TableDef tDef = DbUtils.getTableDefFromQualifiedTableName(conn,table,false);
		String dbCatalog = tDef.catalog;
		String dbSchema = tDef.schema;
		String dbTable = tDef.table;
		Map<String,ColumnDef> colTypes = new HashMap<String,ColumnDef>();
		List<ColumnDef> colDefs = DbUtils.getColumns(conn,dbCatalog,dbSchema,dbTable);
		for(ColumnDef colDef : colDefs) {
			// If two columns differ only in case, the later one in the metadata list wins.
			colTypes.put(colDef.name.toLowerCase(),colDef);
		}
		return colTypes;
	}
    /**
     * Maps procedure arguments to the same numeric keys that fieldmap uses for procedures.
     */
    private Map<String,ColumnDef> getProcedureColumnsInfo(Connection conn, String procName) throws SQLException {
        TableDef tDef = DbUtils.getTableDefFromQualifiedTableName(conn,procName,false);
        String dbCatalog = tDef.catalog;
        String dbSchema = tDef.schema;
        String dbProc = tDef.table;
        Map<String,ColumnDef> colTypes = new HashMap<String,ColumnDef>();
        List<ColumnDef> colDefs = DbUtils.getProcedureArguments(conn,dbCatalog,dbSchema,dbProc);
        // Numbering follows metadata order. For example, the arguments [return, in a, out b]
        // become {"0": return, "1": a, "2": b}; a return argument does not use up a number.
        int paramIndex = 1;
        for(ColumnDef colDef : colDefs) {
            // colDef.procParamType = DatabaseMetaData.procedureColumnReturn is used for return values.
            colTypes.put((colDef.procParamType == DatabaseMetaData.procedureColumnReturn) ? FUNCTION_RETURN_VALUE : String.valueOf(paramIndex++),colDef);
        }
        return colTypes;
    }
	/**
	 * Binds the i-th value to placeholder i+offset+1, where i follows the sorted column order from
	 * release.
	 */
	private void setValuesOnStatement(PreparedStatement ps, DBRAction dbAction, List<DBValue> values, Map<String,ColumnDef> colTypes, Connection conn) throws SQLException {
	    int offset = 0; // represents an offset for output parameter '?' markers (0 or 1)
	    if(dbAction.actionType == DBRActionType.PROCEDURE && colTypes.containsKey(FUNCTION_RETURN_VALUE)) {
	        ((CallableStatement)ps).registerOutParameter(1,colTypes.get(FUNCTION_RETURN_VALUE).jdbcType);
	        // The return value occupies placeholder 1, so the first real argument is bound at
	        // index 2.
	        offset = 1;
        }
		for(int i = 0; i < values.size(); i++) {
            DBValue dbValue = values.get(i);
            // For procedures the key is a parameter number, so lowercasing has no effect there.
            String colKey = dbValue.column.toLowerCase();
            ColumnDef dbCol = colTypes.get(colKey);
            if(dbCol == null) {
                // The second try uses DbUtils.fixDbIdentifier's form of the name for this
                // database.
                String colKey2 = DbUtils.fixDbIdentifier(colKey, conn.getMetaData());
                LOG.warn(String.format("Failed to find column info using key [%s]. Will try key [%s]", colKey,colKey2));
                dbCol = colTypes.get(colKey2);
            }
            // Array results are reduced to one value. An empty array becomes "" rather than null,
            // so it is not bound as NULL.
            if(dbValue.value instanceof Object[]) {
                Object[] arr = (Object[])dbValue.value;
                if(arr.length == 0) {
                    dbValue.value = "";
                }
                else if(arr.length == 1) {
                    dbValue.value = (arr[0] != null) ? arr[0] : "";
                }
                else {
                    dbValue.value = StringUtils.stringifyArray(arr,"","",",","");
                }
            }
            // setNull uses the declared column type, which some drivers need for typed NULLs.
            if(dbValue.value == null) {
                ps.setNull(i+offset+1,dbCol.jdbcType);
            }
            else {
                // The branch follows the column's declared JDBC type, not the Java type of the
                // value; for most numeric types, text that does not parse falls back to setString
                // and leaves the conversion to the driver.
                switch(dbCol.jdbcType) {
                    case Types.BIGINT:
                        try {
                            long aLong;
                            if(dbValue.value instanceof Number) {
                                // Number conversions narrow silently. For example, 300 becomes
                                // the byte 44.
                                // Parsing text that is out of range throws instead and takes the
                                // string fallback.
                                aLong = ((Number)dbValue.value).longValue();
                            }
                            else {
                                // Text such as "12.5" fails here and is bound as a string.
                                aLong = Long.parseLong(dbValue.value.toString());
                            }
                            ps.setLong(i+offset+1,aLong);
                        }
                        catch(NumberFormatException ex) {
                            ps.setString(i+offset+1,dbValue.value.toString());
                        }
                        break;
                    // Types.DECIMAL is not listed, so DECIMAL columns take the default setObject
                    // branch.
                    case Types.NUMERIC:
                        try {
                            BigDecimal bigd;
                            if(dbValue.value instanceof Number) {
                                // The BigDecimal is built from the number's decimal text, so 0.1
                                // arrives as 0.1.
                                bigd = (dbValue.value instanceof BigDecimal) ? (BigDecimal)dbValue.value : new BigDecimal(dbValue.value.toString());
                            }
                            else {
                                // Text like "1e3" parses to 1E+3; text that is not a number is
                                // bound as a string.
                                bigd = new BigDecimal(dbValue.value.toString());
                            }
                            ps.setBigDecimal(i+offset+1,bigd);
                        } catch(NumberFormatException ex) {
                            ps.setString(i+offset+1,dbValue.value.toString());
                        }
                        break;
                    // A Double like 3.7 becomes 3 here, and the range check below still passes.
                    case Types.INTEGER:
                        try {
                            int anInt;
                            if(dbValue.value instanceof Number) {
                                anInt = ((Number)dbValue.value).intValue();
                                // For example, 3000000000L gives intValue -1294967296, which
                                // differs from the long value. The SQLException is not caught by
                                // the NumberFormatException handler, so the whole release rolls
                                // back.
                                if(anInt != ((Number)dbValue.value).longValue()) {
                                    throw new SQLException("Value " + dbValue.value + " is out of range for INTEGER column " + dbValue.column);
                                }
                            }
                            else {
                                anInt = Integer.parseInt(dbValue.value.toString());
                            }
                            ps.setInt(i+offset+1,anInt);
                        }
                        catch(NumberFormatException ex) {
                            ps.setString(i+offset+1,dbValue.value.toString());
                        }
                        break;
                    case Types.SMALLINT:
                        try {
                            short aShort;
                            if(dbValue.value instanceof Number) {
                                aShort = ((Number)dbValue.value).shortValue();
                                // For example, 40000 gives shortValue -25536 and is rejected the
                                // same way as in the INTEGER case.
                                if(aShort != ((Number)dbValue.value).longValue()) {
                                    throw new SQLException("Value " + dbValue.value + " is out of range for SMALLINT column " + dbValue.column);
                                }
                            }
                            else {
                                aShort = Short.parseShort(dbValue.value.toString());
                            }
                            ps.setShort(i+offset+1,aShort);
                        }
                        catch(NumberFormatException ex) {
                            ps.setString(i+offset+1,dbValue.value.toString());
                        }
                        break;
                    // Unlike INTEGER and SMALLINT, Number values get no range check here.
                    case Types.TINYINT:
                        try {
                            byte aByte;
                            if(dbValue.value instanceof Number) {
                                aByte = ((Number)dbValue.value).byteValue();
                            }
                            else {
                                // Byte.parseByte checks the range, so the text "300" throws and is
                                // bound as a string.
                                aByte = Byte.parseByte(dbValue.value.toString());
                            }
                            ps.setShort(i+offset+1,(short)aByte); // can fit into short per jdbc spec
                        }
                        catch(NumberFormatException ex) {
                            ps.setString(i+offset+1,dbValue.value.toString());
                        }
                        break;
                    // Binding goes through float, so a double like 0.1 loses precision before it
                    // is bound.
                    case Types.FLOAT:
                    case Types.REAL:
                        try {
                            float aFloat;
                            if(dbValue.value instanceof Number) {
                                aFloat = ((Number)dbValue.value).floatValue();
                            }
                            else {
                                aFloat = Float.parseFloat(dbValue.value.toString());
                            }
                            ps.setFloat(i+offset+1,aFloat);
                        }
                        catch(NumberFormatException ex) {
                            ps.setString(i+offset+1,dbValue.value.toString());
                        }
                        break;
                    case Types.DOUBLE:
                        try {
                            double aDouble;
                            if(dbValue.value instanceof Number) {
                                aDouble = ((Number)dbValue.value).doubleValue();
                            }
                            else {
                                aDouble = Double.parseDouble(dbValue.value.toString());
                            }
                            ps.setDouble(i+offset+1,aDouble);
                        }
                        catch(NumberFormatException ex) {
                            ps.setString(i+offset+1,dbValue.value.toString());
                        }
                        break;
                    // A size of 0 or less means no limit; with size 5, "abcdefgh" is bound as
                    // "abcde".
                    case Types.CHAR:
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                    case Types.NCHAR:
                    case Types.NVARCHAR:
                        String str = dbValue.value.toString();
                        if(dbCol.size > 0 && str.length() > dbCol.size) {
                            str = str.substring(0,dbCol.size);
                        }
                        ps.setString(i+offset+1,str);
                        break;
                    // Binary columns receive the value's text encoded as UTF-16.
                    case Types.BINARY:
                    case Types.VARBINARY:
                    case Types.LONGVARBINARY:
                        byte[] bytes;
                        try {
                            // Java's UTF-16 encoder writes a 2-byte byte-order mark first, so "AB"
                            // becomes 6 bytes.
                            bytes = dbValue.value.toString().getBytes("UTF-16"); // UTF-16 to get 2 bytes per char
                        } catch (UnsupportedEncodingException ex) {
                            throw new RuntimeException(ex);
                        }
                        // For example, with size 5 those 6 bytes are cut to 4 (the mark and "A");
                        // with size 0 the array becomes empty.
                        if(bytes.length > dbCol.size) {
                            int byteLength = (dbCol.size%2==0) ? dbCol.size : dbCol.size-1; // keep an even number of bytes
                            byte[] bytes2 = new byte[byteLength];
                            System.arraycopy(bytes,0,bytes2,0,byteLength);
                            bytes = bytes2;
                        }
                        ps.setBytes(i+offset+1,bytes);
                        break;
                    // Only java.util.Date values are converted from their millisecond time;
                    // anything else is bound as text.
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        if(dbValue.value instanceof Date) {
                            long timeValue = ((Date)dbValue.value).getTime();
                            if(dbCol.jdbcType == Types.DATE) {
                                ps.setDate(i+offset+1,new java.sql.Date(timeValue));
                            }
                            else if(dbCol.jdbcType == Types.TIME) {
                                ps.setTime(i+offset+1,new Time(timeValue));
                            }
                            else {
                                ps.setTimestamp(i+offset+1,new Timestamp(timeValue));
                            }
                        }
                        else {
                            ps.setString(i+offset+1,dbValue.value.toString());
                        }
                        break;
                    case Types.BOOLEAN:
                    case Types.BIT:
                        boolean bool;
                        if(dbValue.value instanceof Boolean) {
                            bool = ((Boolean)dbValue.value).booleanValue();
                        }
                        else {
                            // Values that are not Boolean are converted from their text by
                            // getBooleanFromString.
                            bool = getBooleanFromString(dbValue.value.toString());
                        }
                        ps.setBoolean(i+offset+1,bool);
                        break;
                    // Any other type is bound with setObject, leaving the conversion to the
                    // driver.
                    default:
                        ps.setObject(i+offset+1,dbValue.value);
                        break;
                }
            }
            // INOUT and OUT arguments are registered at the same index where their value was just
            // bound, so such arguments also receive an input value.
            if(dbAction.actionType == DBRActionType.PROCEDURE && (dbCol.procParamType == DatabaseMetaData.procedureColumnInOut || dbCol.procParamType == DatabaseMetaData.procedureColumnOut)) {
                ((CallableStatement)ps).registerOutParameter(i+offset+1,dbCol.jdbcType);
            }
		}
	}
	/**
	 * Returns the first column of the first generated-key row as an int.
	 */
	private int getAutoGeneratedKey(PreparedStatement pstmt) {
		int key = 0;
		try
		{
			ResultSet keys = pstmt.getGeneratedKeys();
			try
			{
				// A missing key row or any failure is reported as an exception.
				if(!keys.next()) {
					throw new SQLException("No generated key returned");
				}
				key=keys.getInt(1);
			}
			finally
			{
				SafeMethods.close(keys);
			}
		} catch(Exception e) {
			// Every failure becomes an IllegalStateException, which release catches and answers by
			// clearing InsertId.
			throw new IllegalStateException("Failed to read generated key", e);
		}
		return key;
	}
	/**
	 * Pairs a mapped column or parameter key with its evaluated value and the expression it came
	 * from.
	 */
	private static class DBValue
	{
		private final String column;
		/**
		 * Not final, because setValuesOnStatement replaces array values with their flattened form
		 * before binding.
		 */
		private Object value;
		private final String expression;
		private DBValue(String column, Object value, String expression) {
			super();
			this.column = column;
			this.value = value;
			this.expression = expression;
		}
	}
}
