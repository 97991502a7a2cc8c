/*
 * JDBC helpers over a caller-supplied Connection. They run multi-statement scripts of queries,
 * updates and stored-procedure calls in one transaction, returning the results as lists of rows.
 * They also write image and sample-page blobs with prepared statements and build lookup queries
 * for DbAction objects. All SQL text, patterns and messages come from the lookupStrings table,
 * which the static initializer fills before any method can run; that initializer also sets the
 * logger and local host name. execQueries is the core: selectOneRow and selectOneValue wrap it,
 * and its procedure branch relies on parseProcName, getSqlCallParametersForProc and
 * removeQuoteIdentifier.
 */
package scanserver.util;

import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.metadata.CallParameterMetaData;
import org.springframework.jdbc.core.metadata.GenericCallMetaDataProvider;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import scanclient.model.index.DbAction;
import scanclient.util.Holder;

import daltetec.util.DbUtils;

/**
 * Unchecked warnings are suppressed because results are passed around as raw List values and cast
 * back to typed lists.
 */
@SuppressWarnings("unchecked")
public class SrvDbUtils {
    /**
     * Assigned in the static initializer, once lookupStrings exists, because the logger name is
     * one of its entries.
     */
    private static Logger logger;
    /**
     * Starts from a lookup entry as a default and is replaced by the machine's host name when
     * InetAddress resolves it; a resolution failure silently keeps the default.
     */
    private static String LOCAL_HOST_NAME;
    /**
     * Lock object taken only in the static initializer while LOCAL_HOST_NAME is set.
     */
    private static final Object LOCALHOSTNAME_SEM;

    /**
     * Each call wraps the given connection in a new single-connection data source, so the template
     * works on that connection instead of opening another one.
     */
    public static JdbcTemplate _JdbcTemplate(final Connection connection) {
        return new JdbcTemplate(new SingleConnectionDataSource(connection, false));
    }

    /**
     * Calls execQueries with labels and types off, so element 0 of the result is the first data
     * row rather than a header. Returns null when nothing matched. Because execQueries commits,
     * even this read ends the caller's current transaction.
     */
    public static List selectOneRow(final Connection connection, final String query) throws SQLException {
        final List<List> res = execQueries(connection, query, null, null, false, false);
        if (res != null && res.size() > 0)
            return res.get(0);
        return null;
    }

    /**
     * Returns column 1 of the first row. A missing row and a SQL NULL in that column both come
     * back as null.
     */
    public static Object selectOneValue(final Connection connection, final String query) throws SQLException {
        final List<Object> row = (List<Object>)selectOneRow(connection, query);
        if (row != null)
            return row.get(0);
        return null;
    }

    /**
     * The batch id is concatenated onto a lookup query rather than bound as a parameter. The
     * result is true when at least one row comes back.
     */
    public static boolean batchIdExists(final Connection connection, final int batchId) throws SQLException {
        return null != selectOneRow(connection, lookupStrings[4] + batchId);
    }

    /**
     * Inserts one row with seven positional parameters and asks the driver to generate the key
     * column named by a lookup entry. A batchId of 0 is stored as SQL NULL.
     */
    public static void insertBatchImage(final Connection connection, final int batchId,
                                        final int batchImageId,
                                        final InputStream imageData, final String source, final String fileName, final String docType) throws SQLException {
        final PreparedStatement stmt = connection.prepareStatement(lookupStrings[11], new String[] {lookupStrings[20]});
        try {
            if (batchId == 0)
                stmt.setNull(1, Types.INTEGER);
            else
                stmt.setInt(1, batchId);
            stmt.setString(2, source);
            stmt.setString(3, fileName);
            stmt.setString(4, docType);
            // A null stream stores a NULL blob, and parameter 6 records that absence as true.
            if (imageData == null)
                stmt.setNull(5, Types.BLOB);
            else
                stmt.setBlob(5, imageData);
            stmt.setBoolean(6, imageData == null);
            stmt.setInt(7, batchImageId);
            // Exactly one affected row is accepted; any other count raises an SQLException with a
            // lookup message. The statement is closed in finally either way.
            if (stmt.executeUpdate() == 1) {
            }
            else
                throw new SQLException(lookupStrings[34]);
        }
        finally {
            DbUtils.closeSafe(stmt);
        }
    }

    /**
     * Replaces the doc type and blob of the row matching batchId and source. Returns true for one
     * row and false for none.
     */
    public static boolean updateBatchImage(final Connection connection, final int batchId,
                                           final InputStream imageData, final String source, final String docType) throws SQLException {
        final PreparedStatement stmt = connection.prepareStatement(lookupStrings[22]);
        try {
            stmt.setString(1, docType);
            if (imageData == null)
                stmt.setNull(2, Types.BLOB);
            else
                stmt.setBlob(2, imageData);
            stmt.setInt(3, batchId);
            stmt.setString(4, source);
            int countAffected = stmt.executeUpdate();
            // When more than one row matched, the exception is raised after executeUpdate has run.
            // With autocommit on, those changes are already applied.
            if (countAffected > 1)
                throw new SQLException(lookupStrings[18] + countAffected);
            return countAffected == 1;
        }
        finally {
            DbUtils.closeSafe(stmt);
        }
    }

    /**
     * isInsert chooses between two statements whose parameters are bound in different orders.
     * Insert binds id, file name, blob, page name; update binds id, page name, file name, blob.
     * Either statement is closed in finally.
     */
    public static void insertUpdateSamplePage(Connection connection, long sampleId,
                                       InputStream sampleData, String pageName, String fileName, boolean isInsert) throws SQLException {
        if (isInsert) {
            final PreparedStatement stmt = connection.prepareStatement(lookupStrings[13]);
            try {
                stmt.setLong(1, sampleId);
                stmt.setString(2, fileName);
                stmt.setBlob(3, sampleData);
                stmt.setString(4, pageName);
                stmt.execute();
            }
            finally {
                DbUtils.closeSafe(stmt);
            }
        }
        else {
            final PreparedStatement stmt = connection.prepareStatement(lookupStrings[33]);
            try {
                stmt.setLong(1, sampleId);
                stmt.setString(2, pageName);
                stmt.setString(3, fileName);
                stmt.setBlob(4, sampleData);
                stmt.execute();
            }
            finally {
                DbUtils.closeSafe(stmt);
            }
        }
    }

    /**
     * Convenience overload that puts a column-label row ahead of the first query's data and omits
     * type rows.
     */
    public static List<List> execQueries(final Connection conn, final String script, final Map<String, ?> args, final Map<String, Integer> argsSqlTypes) throws SQLException {
        return execQueries(conn, script, args, argsSqlTypes, true, false);
    }

    /**
     * Returns one flat list of rows. For select statements the first one that returns rows adds,
     * at most once per script, a label row and then a type row; each data row follows. Every
     * procedure call adds its own label and type rows when requested.
     */
    public static List<List> execQueries(final Connection conn, final String script,
      Map<String, ?> args, final Map<String, Integer> argsSqlTypes,
      final boolean wantCollabels, final boolean wantTypes) throws SQLException {
        // Argument keys are copied lowercased. Keys differing only in case collapse to one, and
        // which value survives depends on HashMap iteration order.
        Map<String, Object> t = new HashMap<String, Object>();
        if (args != null) {
            for (String key : args.keySet())
                t.put(key.toLowerCase(), args.get(key));
        }
        args = t;
        final Map<String, ?> finalized = args;
        // Parameter names are lowercased on lookup, so ":BatchId" and ":batchid" resolve to the
        // same argument.
        final MapSqlParameterSource paramSource = new MapSqlParameterSource(finalized) {
            @Override
            public Object getValue(final String paramName) {
                return super.getValue(paramName.toLowerCase());
            }

            @Override
            public boolean hasValue(String paramName) {
                return super.hasValue(paramName.toLowerCase());
            }

            @Override
            public int getSqlType(final String paramName) {
                // argsSqlTypes is not copied, so its keys must already be lowercase to match.
                // Otherwise the default type inference of MapSqlParameterSource applies.
                if (argsSqlTypes != null && argsSqlTypes.containsKey(paramName.toLowerCase()))
                    return argsSqlTypes.get(paramName.toLowerCase());
                return super.getSqlType(paramName);
            }
        };
        // the whole script runs in one transaction; the autocommit mode is restored afterwards
        final boolean isAutoCommit = conn.getAutoCommit();
        // Autocommit is switched off only if it was on, so a caller's open transaction is joined
        // rather than disturbed.
        if (isAutoCommit)
            conn.setAutoCommit(false);
        try {
            // The data source is also told not to autocommit, so Spring does not commit after each
            // statement.
            final SingleConnectionDataSource connDataSource = new SingleConnectionDataSource(conn, false);
            connDataSource.setAutoCommit(false);
            final SimpleJdbcTemplate jdbcTemplate = new SimpleJdbcTemplate(connDataSource);
            // Holders give the anonymous RowMapper mutable state it can share with the enclosing
            // loop.
            final Holder<List<List>> rows = new Holder<List<List>>(new ArrayList<List>());
            final Holder<Boolean> headerCollected = new Holder<Boolean>(false);
            final Holder<Boolean> colTypesCollected = new Holder<Boolean>(false);
            // Each piece of the split script is classified by its trimmed, lowercased prefix
            // against lookup entries. One kind is run as a row query, two kinds as procedure
            // calls, and anything else as an update.
            for (String query : script.split("")) {
                // Reset for every statement so the first row of each query reads metadata again.
                final Holder<Integer> colCount = new Holder<Integer>(0);
                if (query.trim().toLowerCase().startsWith(lookupStrings[6])) {
                    jdbcTemplate.query(query, new RowMapper<Integer>() {
                        public Integer mapRow(final ResultSet rs, final int arg1) throws SQLException {
                            // Metadata is read only on the first row. A query returning no rows
                            // therefore adds nothing, not even a label row.
                            if (colCount.get() == 0) {
                                final ResultSetMetaData meta = rs.getMetaData();
                                colCount.set(meta.getColumnCount());
                                if (wantCollabels && !headerCollected.get()) {
                                    List<String> record = new ArrayList<String>();
                                    for (int i = 1; i <= colCount.get(); i++)
                                        record.add(DbUtils.fixDbIdentifier(meta.getColumnLabel(i), conn.getMetaData()));
                                    rows.get().add(record);
                                    headerCollected.set(true);
                                }
                                if (wantTypes && !colTypesCollected.get()) {
                                    List<Integer> record = new ArrayList<Integer>();
                                    for (int i = 1; i <= colCount.get(); i++)
                                        record.add(meta.getColumnType(i));
                                    rows.get().add(record);
                                    colTypesCollected.set(true);
                                }
                            }
                            // Values are fetched with getObject in column order. The mapper's
                            // return value is discarded.
                            List<Object> record = new ArrayList<Object>();
                            for (int i = 1; i <= colCount.get(); i++)
                                record.add(rs.getObject(i));
                            rows.get().add(record);
                            return 0;
                        }
                    }, paramSource);
                }
                else if (query.trim().toLowerCase().startsWith(lookupStrings[8]) || query.trim().toLowerCase().startsWith(lookupStrings[29])) {
                    // Only one of the two call prefixes asks the call to capture a return value.
                    final boolean isExecute = query.trim().toLowerCase().startsWith(lookupStrings[29]);
                    // extract the procedure name from the call statement
                    final Pattern p = Pattern.compile(lookupStrings[23]);
                    final Matcher m = p.matcher(query);
                    // The find result is not checked. With no match, m.group throws
                    // IllegalStateException, which the outer catch turns into a rollback.
                    m.find();

                    // Name parts are read from the right. "cat.dbo.proc" gives catalog "cat",
                    // schema "dbo" and procedure "proc"; plain "proc" leaves catalog and schema
                    // null.
                    final List<String> procedureSchema = parseProcName(m.group(1));
                    final String procName = procedureSchema.get(procedureSchema.size() - 1);
                    final String schema = procedureSchema.size() > 1 ? procedureSchema.get(procedureSchema.size() - 2) : null;
                    final String catalog = procedureSchema.size() > 2 ? procedureSchema.get(procedureSchema.size() - 3) : null;
                    logger.debug(String.format(lookupStrings[36], catalog != null ? catalog + "" : "", schema != null ? schema + "" : "", procName));
                    // The first piece is the call prefix and is skipped; the rest are arguments in
                    // order.
                    final String[] sqlCallParams = query.split(lookupStrings[30]);
                    List<Object> orderedParams = new ArrayList<Object>();
                    // positional resolving of the named parameters
                    for (int i = 1; i < sqlCallParams.length; i++) {
                        String p1 = sqlCallParams[i].trim();
                        // A ":name" argument is resolved from the lowercased args. An unknown name
                        // is only logged and dropped, which shifts every later argument one
                        // position left. A lone ":" is too short and passes through as a literal.
                        if (p1.length() > 1 && p1.charAt(0) == ':') {
                            final String key = p1.substring(1).toLowerCase();
                            if (finalized.containsKey(key))
                                orderedParams.add(finalized.get(key));
                            else
                                logger.error(lookupStrings[1] + key);
                        }
                        else
                            orderedParams.add(p1.equalsIgnoreCase(lookupStrings[38]) ? null : p1);
                    }
                    SimpleJdbcCall call = new SimpleJdbcCall(connDataSource).withCatalogName(catalog).withSchemaName(schema).withProcedureName(procName);
                    if (isExecute)
                        call = call.withReturnValue();
                    // The first attempt lets Spring read the procedure metadata itself. Only these
                    // two exception types trigger the fallback; any other error aborts the script.
                    boolean lastFail = false;
                    Map<String, Object> resCall = null;
                    try {
                        resCall = call.execute(orderedParams.toArray());
                    }
                    catch (InvalidDataAccessApiUsageException e) {
                        logger.error(String.format(lookupStrings[39], procName, e.toString()));
                        lastFail = true;
                    }
                    catch (BadSqlGrammarException e) {
                        logger.error(String.format(lookupStrings[39], procName, e.toString()));
                        lastFail = true;
                    }
                    // retry with parameters declared from the procedure column metadata
                    if (lastFail) {
                        // The fallback turns Spring's metadata access off and declares parameters
                        // by position from our own metadata read. Arguments beyond the declared
                        // count stay undeclared.
                        call = new SimpleJdbcCall(connDataSource).withCatalogName(catalog).withSchemaName(schema).withProcedureName(procName).withoutProcedureColumnMetaDataAccess();
                        if (isExecute)
                            call = call.withReturnValue();
                        List<SqlParameter> sqlparams = getSqlCallParametersForProc(conn, catalog, schema, procName);
                        for (int i = 0; i < orderedParams.size(); i++) {
                            if (sqlparams.size() > i)
                                call.addDeclaredParameter(new SqlParameter(sqlparams.get(i).getName(), sqlparams.get(i).getSqlType()));
                        }
                        resCall = call.execute(orderedParams.toArray());
                    }
                    // A List value is a returned result set; with several lists only the last one
                    // iterated is kept. Scalar values such as out parameters and the return value
                    // are copied into every row. With no result set they form a single row.
                    List<Map<String, Object>> resultSetList = new ArrayList<Map<String, Object>>();
                    Map<String, Object> globalValues = new HashMap<String, Object>();
                    for (String key : resCall.keySet()) {
                        Object obj = resCall.get(key);
                        if (obj instanceof List)
                            resultSetList = (List<Map<String, Object>>)resCall.get(key);
                        else
                            globalValues.put(key, obj);
                    }
                    if (resultSetList.size() > 0) {
                        for (Map<String, Object> row : resultSetList)
                            row.putAll(globalValues);
                    }
                    else {
                        resultSetList.add(globalValues);
                    }
                    // Labels follow the key order of the first row. Types are not known here, so
                    // each column is reported as Types.OTHER.
                    List<String> labels = new ArrayList<String>();
                    for (String key : resultSetList.get(0).keySet())
                        labels.add(key);
                    if (wantCollabels)
                        rows.get().add(labels);
                    if (wantTypes) {
                        List<Integer> record = new ArrayList<Integer>(labels.size());
                        for (int i = 0; i < labels.size(); i++)
                            record.add(Types.OTHER);
                        rows.get().add(record);
                    }
                    for (Map<String, Object> row : resultSetList) {
                        List<Object> record = new ArrayList<Object>();
                        for (String key : labels)
                            record.add(row.get(key));
                        rows.get().add(record);
                    }
                }
                else
                    jdbcTemplate.update(query, paramSource);
            }
            // Commit happens only after every statement succeeds. Any exception rolls back the
            // whole script and is rethrown wrapped in a RuntimeException, and finally restores the
            // original autocommit mode.
            conn.commit();
            return rows.get();
        }
        catch (Exception ex) {
            conn.rollback();
            throw new RuntimeException(ex);
        }
        finally {
            conn.setAutoCommit(isAutoCommit);
        }
    }

    /**
     * Custom SQL is returned verbatim. Otherwise a query is assembled from fixed lookup text, the
     * match column, each distinct auto-fill field, the table name and the search field's
     * lowercased name.
     */
    public static String getDbActionQuery(DbAction action) {
        String template;
        if (action.isCustomSQL())
            template = action.getQuery();
        else {
            final StringBuilder sb = new StringBuilder(lookupStrings[25]);
            sb.append(action.getMatchColumn()).append("");
            // Capacity is sized for the default 0.75 load factor so the set never rehashes; three
            // fields give (int)(3/0.75)+1 = 5. Fields are appended in first-seen order, skipping
            // repeats.
            final Set<String> checkDuplicates = new HashSet<String>((int)(action.getFieldsAutoFill().size() / 0.75) + 1);
            for (String field : (Collection<String>) (Collection) action.getFieldsAutoFill().values()) {
                if (!checkDuplicates.contains(field)) {
                    sb.append(field).append("");
                    checkDuplicates.add(field);
                }
            }
            sb.delete(sb.length() - 1, sb.length());
            sb.append(lookupStrings[12]).append(action.getTableName()).append(lookupStrings[19]).append(action.getMatchColumn()).append(lookupStrings[5]).append(action.getSearchField().getName().toLowerCase());
            template = sb.toString();
        }
        return template;
    }

    /**
     * Only the first statement with the query prefix is examined. It is rewritten with a lookup
     * pattern and replacement, executed, and its column labels are read and normalized as in
     * execQueries. A script without such a statement yields an empty list.
     */
    public static List<String> getQueryColumnLabels(final Connection conn, final String script) throws SQLException {
        for (String query : script.split("")) {
            if (query.trim().toLowerCase().startsWith(lookupStrings[6])) {
                PreparedStatement pstmt = null;
                ResultSet queryTemplate = null;
                try {
                    final String newscript = Pattern.compile(lookupStrings[26]).matcher(query).replaceAll(lookupStrings[21]);
                    pstmt = conn.prepareStatement(newscript);
                    queryTemplate = pstmt.executeQuery();
                    final ResultSetMetaData meta = pstmt.getMetaData();
                    List<String> allLabels = new ArrayList<String>();
                    for (int ci = 1; ci <= meta.getColumnCount(); ci++)
                        allLabels.add(DbUtils.fixDbIdentifier(meta.getColumnLabel(ci), conn.getMetaData()));
                    return allLabels;
                }
                finally {
                    // The result set is closed before its statement, even when preparing or
                    // executing throws.
                    DbUtils.closeSafe(queryTemplate);
                    DbUtils.closeSafe(pstmt);
                }
            }
        }
        return new ArrayList<String>();
    }

    /**
     * One flag is shared by quotes and brackets, so any quote character toggles it regardless of
     * which kind opened it. Delimiters are kept in the parts, for example "[my.db].dbo.p" gives
     * "[my.db]", "dbo", "p". Empty segments are dropped, so "a..b" gives "a", "b". On any
     * exception the whole name comes back as the single item.
     */
    static List<String> parseProcName(final String procName) {
        // splits a dotted name, ignoring dots inside quotes and brackets
        final List<String> items = new ArrayList<String>();
        try {
            boolean gotOpenBr = false;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < procName.length(); i++) {
                final char ch = procName.charAt(i);
                switch (ch) {
                    case '\'':
                    case '"':
                    case '`':
                        gotOpenBr = !gotOpenBr;
                        sb.append(ch);
                        break;
                    case '.':
                        if (!gotOpenBr) {
                            if (sb.length() > 0) {
                                items.add(sb.toString());
                                sb = new StringBuilder();
                            }
                        }
                        else sb.append(ch);
                        break;
                    case '[':
                        gotOpenBr = true;
                        sb.append(ch);
                        break;
                    case ']':
                        gotOpenBr = false;
                        sb.append(ch);
                        break;
                    default:
                        sb.append(ch);
                }
            }
            if (sb.length() > 0) {
                items.add(sb.toString());
            }
        }
        catch (Exception ex) {
            logger.error(String.format(lookupStrings[2], procName), ex);
            items.clear();
            items.add(procName);
        }
        return items;
    }

    /**
     * Reads the procedure's columns through Spring's metadata provider, with delimiters stripped
     * from each name part. Only in, out, inout and unknown columns are kept, in the order the
     * driver reports them, because the caller declares parameters by position.
     */
    private static List<SqlParameter> getSqlCallParametersForProc(final Connection conn,
               final String catalog, final String schema, final String pname) throws SQLException {
        final DatabaseMetaData mtm = conn.getMetaData();
        GenericCallMetaDataProvider2 provider = new GenericCallMetaDataProvider2(mtm);
        provider.initializeWithProcedureColumnMetaData(mtm, removeQuoteIdentifier(catalog), removeQuoteIdentifier(schema),
                removeQuoteIdentifier(pname));
        final List<SqlParameter> params = new ArrayList<SqlParameter>();

        for (CallParameterMetaData par : provider.getCallParameterMetaData()) {
            int ptype = par.getParameterType();
            if (ptype != DatabaseMetaData.procedureColumnIn && ptype != DatabaseMetaData.procedureColumnUnknown
                    && ptype != DatabaseMetaData.procedureColumnOut && ptype != DatabaseMetaData.procedureColumnInOut)
                continue;
            final String pname1 = par.getParameterName();
            params.add(new SqlParameter(pname1, par.getSqlType()));
        }
        //!!! must be same ordered list as come from database meta
        return params;
    }

    /**
     * Strips one matching pair of [], "", `` or '' when the name is longer than two characters.
     * "[dbo]" becomes "dbo", while "[]" and mismatched pairs such as "[x\"" are returned
     * unchanged, and null passes through.
     */
    private static String removeQuoteIdentifier(String identifier) {
        if (identifier == null)
            return null;
        final int len = identifier.length();
        if (len > 2 && ((identifier.charAt(0) == '[' && identifier.charAt(len - 1) == ']') ||
                (identifier.charAt(0) == '"' && identifier.charAt(len - 1) == '"') ||
                (identifier.charAt(0) == '`' && identifier.charAt(len - 1) == '`') ||
                (identifier.charAt(0) == '\'' && identifier.charAt(len - 1) == '\''))) {
            return identifier.substring(1, len - 1);
        }
        return identifier;
    }

/**
 * Stand-alone entry point: loads a driver class and opens a connection, both named by lookup
 * entries. It runs ten lookup scripts in turn, each committed separately, discards their results
 * and closes the connection.
 */
public static void main(String[] args) throws Exception {
        Class.forName(lookupStrings[14]);

        final Connection conn = DriverManager.getConnection(lookupStrings[31]);

        System.out.println(conn);
        Map<String, Object> args1 = new HashMap<String, Object>();
        execQueries(conn, lookupStrings[16], args1, null, false, false);
        execQueries(conn, lookupStrings[9], args1, null, false, false);
        execQueries(conn, lookupStrings[3], args1, null, false, false);
        execQueries(conn, lookupStrings[37], args1, null, false, false);
        execQueries(conn, lookupStrings[28], args1,  null, false, false);
        execQueries(conn, lookupStrings[0], args1, null, false, false);
        execQueries(conn, lookupStrings[7], args1, null, false, false);
        execQueries(conn, lookupStrings[35], args1, null, false, false);
        execQueries(conn, lookupStrings[17], args1, null, false, false);
        execQueries(conn, lookupStrings[24], args1, null, false, false);
        conn.close();
    }

    /**
     * Reads the database type from the persistence properties on first use and caches it. Missing
     * properties raise a RuntimeException. A null property value is not cached, so it is re-read
     * on every call.
     */
    private static String getDbType() {
        if (dbType == null) {
            final Properties properties = PersistenceUtil.getDbProperties();
            if (properties == null)
                throw new RuntimeException(lookupStrings[15]);
            dbType = properties.getProperty(lookupStrings[10]);
        }
        return dbType;
    }

    /**
     * Converts to a char array, and for a single-character string also flips that character with a
     * fixed mask.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length<2) {
            chars[0]^=0xCC;
        }
        return chars;
    }

    /**
     * Each character is XORed with the seed and with one of seven constants chosen by position
     * modulo 7. The array is modified in place and the result interned.
     */
    private static String decodeString(int seed, char[] str) {
        int len = str.length;
        char[] cStr = str;
        int key = seed;
        for (int i=0; i < len; i++) {
            char ch = cStr[i];
            ch ^= key ^ (
                    (i%7)==0?
                            0x4E
                            :  (i%7)==1?
                            0x7D
                            :  (i%7)==2?
                            0x2A
                            :  (i%7)==3?
                            0x16
                            :  (i%7)==4?
                            0xB3
                            :  (i%7)==5?
                            0xD2 : 0xCC
            );
            cStr[i]=ch;
        }
        return new String(str).intern();
    }
    /**
     * Cache for getDbType; reset to null by the static initializer.
     */
    private static String dbType;

    /**
     * Filled once by the static initializer and indexed by every method here.
     */
    private static final String[] lookupStrings;
    static {
        // Fills the 40-entry table from two encoded sources. In the first source the opening chunk
        // has a fixed length and every later chunk is preceded by a character giving its length;
        // chunks decode with seed 215. The second source starts with a 4-character chunk, then
        // follows the same length-prefix scheme with seed 125. Once it runs out, the table is
        // published and the statics that depend on it are set.
        String[] s = new String[40];
        int si = 0;

        String v = "";
        int vlen = v.length();
        char chunkSize = '!';
        int i = -1;
        decode:
        while (true) {
            int seed = 215;
            i++;
            String v1 = v.substring(i, i + chunkSize);
            int stage = -1;
            while (true) {
                String seg1 = decodeString(seed, stringToChars(v1));
                switch (stage) {
                    case 0:
                        s[si++] = seg1;
                        i += chunkSize;
                        if (i < vlen) {
                            chunkSize = v.charAt(i);
                            break;
                        }
                        else {
                            lookupStrings = s;
                            String[] r = lookupStrings;
                            logger = Logger.getLogger(r[27]);
                            LOCAL_HOST_NAME = null;
                            LOCALHOSTNAME_SEM = new Object();
                            synchronized (LOCALHOSTNAME_SEM) {
                                if (LOCAL_HOST_NAME == null) {
                                    LOCAL_HOST_NAME = r[32];
                                    try {
                                        LOCAL_HOST_NAME = InetAddress.getLocalHost().getHostName();
                                    }
                                    catch (Exception ex) {
                                    }
                                }
                            }
                            dbType = null;
                            break decode;
                        }
                    default:
                        s[si++] = seg1;
                        i += chunkSize;
                        if (i < vlen) {
                            chunkSize = v.charAt(i);
                            continue decode;
                        }
                        // First source exhausted: switch to the second source, whose first chunk
                        // is 4 characters.
                        v = "";
                        vlen = v.length();
                        chunkSize = 4;
                        i = -1;
                        break;
                }
                seed = 125;
                i++;
                v1 = v.substring(i, i + chunkSize);
                stage = 0;
            }
        }
    }

    /**
     * Exists only to reach the Spring provider's protected constructor from this class.
     */
    static class GenericCallMetaDataProvider2 extends GenericCallMetaDataProvider {
        GenericCallMetaDataProvider2(DatabaseMetaData mtm) throws SQLException {
            super(mtm);
        }
    }
}
