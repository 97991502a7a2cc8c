package daltetec.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import scanclient.model.index.FieldType;
import scanclient.util.StringUtils;

/**
 * Utilities to help with database access.
 */
public class DbUtils {
    private static Logger logger = Logger.getLogger(DbUtils.class);

    /**
     * Maps a java.sql.Types code to the index field type. Every integer width, BIGINT included,
     * becomes INTEGER, and NUMERIC and DECIMAL become DOUBLE, so exact decimals are widened to
     * floating point. Any other code, for example BOOLEAN or BLOB, is logged and treated as CHAR,
     * so this method never fails.
     */
    public static FieldType.FieldDataType javaToFieldDataType(int sqlType) {
        switch (sqlType) {
            case Types.TIMESTAMP:
                return FieldType.FieldDataType.TIMESTAMP;
            case Types.DATE:
                return FieldType.FieldDataType.DATE;
            case Types.TIME:
                return FieldType.FieldDataType.TIME;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return FieldType.FieldDataType.DOUBLE;
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return FieldType.FieldDataType.INTEGER;
            case Types.VARCHAR:
            case Types.NVARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return FieldType.FieldDataType.CHAR;
            default:
                logger.warn("javaToITDataType: Unknown SQL type " + sqlType + ", treating as string.");
                return FieldType.FieldDataType.CHAR;
        }
    }

    /**
     * Defines a table in a database (catalog, schema, table, fully qualified name)
     */
    public static class TableDef implements Serializable {
        /**
         * Changing this value stops previously serialized TableDef instances from deserializing.
         */
        static final long serialVersionUID = -232487234092387898L;

        /** Catalog name. */
        public String catalog = null;

        /** Schema name. */
        public String schema = null;

        /** Table name. */
        public String table = null;

        /** Fully qualified table name. */
        public String qualified = null;

        /**
         * Constructor.
         * @param catalog Catalog name.
         * @param schema Schema name.
         * @param table Table name.
         * @param qualified Fully qualified table name.
         */
        public TableDef(String catalog, String schema, String table, String qualified) {
            this.catalog = catalog;
            this.schema = schema;
            this.table = table;
            this.qualified = qualified;
        }
        @Override
        public String toString() {
            return qualified;
        }
        /**
         * Equality and hashCode use only the catalog, schema and table. The qualified string is
         * ignored, so two defs that differ only in quoting are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final TableDef other = (TableDef) obj;
            if (this.catalog == null) {
                if (other.catalog != null) {
                    return false;
                }
            } else if (!this.catalog.equals(other.catalog)) {
                return false;
            }
            if (this.schema == null) {
                if (other.schema != null) {
                    return false;
                }
            } else if (!this.schema.equals(other.schema)) {
                return false;
            }
            if (this.table == null) {
                if (other.table != null) {
                    return false;
                }
            } else if (!this.table.equals(other.table)) {
                return false;
            }
            return true;
        }
        @Override
        public int hashCode() {
            // With all three parts null, the hash is 7 * 97^3 = 6388711. This must use the same
            // fields as equals.
            int hash = 7;
            hash = 97 * hash + (this.catalog != null ? this.catalog.hashCode() : 0);
            hash = 97 * hash + (this.schema != null ? this.schema.hashCode() : 0);
            hash = 97 * hash + (this.table != null ? this.table.hashCode() : 0);
            return hash;
        }
    }

    /**
     * Defines a column in a database table, or describes a stored procedure argument.
     */
    public static class ColumnDef implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Create an instance of ColumnDef for a table column (procParamType is set to -1).
         * @param name Column name.
         * @param jdbcType Column JDBC type
         * @param dbType Column db type name.
         * @param size  Column size.
         */
        private ColumnDef(String name, int jdbcType, String dbType, int size) {
            // Only this class creates ColumnDef. A procParamType of -1 marks a table column and
            // not a procedure argument.
            this(name, -1, jdbcType, dbType, size);
        }
        /**
         * Create an instance of ColumnDef. Use -1 for procParamType if this is not a procedure argument.
         * @param name Column/parameter name.
         * @param procParamType Procedure parameter type.
         * @param jdbcType Column/parameter JDBC type
         * @param dbType Column/parameter db type name.
         * @param size  Column size.
         */
        private ColumnDef(String name, int procParamType, int jdbcType, String dbType, int size) {
            this.dbType = dbType;
            this.procParamType = procParamType;
            this.jdbcType = jdbcType;
            this.name = name;
            this.size = size;
        }

        /** Parameter/column name. */
        public final String name;
        /** Procedure parameter type (or -1 if this is a column). */
        public final int procParamType;
        /** db JDBC type. */
        public final int jdbcType;
        /** db type name. */
        public final String dbType;
        /** Column size. */
        public final int size;
    }

    /**
     * Encode a list values (object/null) as a string so they can be sent remotely or stored in a file.
     * @param values Objects to encode.
     * @return Encoded string.
     */
    public static String encodeString(Object... values) {
        return encodeString(Arrays.asList(values));
    }

    /**
     * Encode a list values (object/null) as a string so they can be sent remotely or stored in a file.
     * @param values List of objects to encode.
     * @return Encoded string.
     */
    public static String encodeString(List values) {
        // Each value is written as a type letter, the payload length, a colon, then the payload.
        // For example, ("ab", null, 42) becomes "s2:abN0:i2:42". The explicit length lets a
        // payload hold colons or any other character, and decodeString depends on this exact
        // layout.
        StringBuilder ret = new StringBuilder();
        String s = null;
        String v = null;
        for (Object value : values) {
                // Null is written as "N0:" with an empty payload, so it decodes back to null and
                // not to an empty string.
                if (value == null) {
                    s = "";
                    v = "N";
                }
                else if (value instanceof String) {
                    s = (String)value;
                    v = "s";
                }
                else if (value instanceof Short) {
                    s = ((Short)value).toString();
                    v = "S";
                }
                else if (value instanceof Integer) {
                    s = ((Integer)value).toString();
                    v = "i";
                }
                else if (value instanceof Long) {
                    s = ((Long)value).toString();
                    v = "l";
                }
                else if (value instanceof Float) {
                    // Floats and doubles travel as their raw bit patterns and not as decimal text,
                    // so NaN, infinities and -0.0 come back bit for bit. For example, 1.5f has the
                    // bits 1069547520 and is written as "f10:1069547520".
                    s = Integer.toString(Float.floatToIntBits(((Float)value)));
                    v = "f";
                }
                else if (value instanceof Double) {
                    s = Long.toString(Double.doubleToLongBits(((Double)value)));
                    v = "d";
                }
                else if (value instanceof java.sql.Timestamp) {
                    s = ((java.sql.Timestamp)value).toString();
                    v = "t";
                }
                else if (value instanceof java.sql.Date) {
                    s = ((java.sql.Date)value).toString();
                    v = "D";
                }
                else if (value instanceof java.sql.Time) {
                    s = ((java.sql.Time)value).toString();
                    v = "T";
                }
                else if (value instanceof java.math.BigInteger) {
                    s = ((java.math.BigInteger)value).toString();
                    v = "b";
                }
                else if (value instanceof java.math.BigDecimal) {
                    s = ((java.math.BigDecimal)value).toString();
                    v = "B";
                }
                else if (value.getClass().getName().equals("oracle.sql.TIMESTAMP")) {
                    //This is a hack because the oracle.sql.Timestamp returned by some drivers is not a
                    // java.sql.Timestamp for some reason.  Use reflection to convert it.
                    try {
                        s = ((java.sql.Timestamp)value.getClass().getMethod("timestampValue").invoke(value)).toString();
                        v = "t";
                    }
                    catch (Exception ex) {
                        logger.error("Failed to convert oralce.sql.TIMESTAMP to java.sql.Timestamp", ex);
                        s = value.toString();
                        v = "s";
                    }
                }
                else {
                    // Any type not listed above is sent as its toString() text with type "s", so
                    // it decodes as a String and its original type is lost.
                    s = value.toString();
                    v = "s";
                }
                String enc = s;
                ret.append(v);
                // The length counts UTF-16 chars from String.length(), which is the same unit
                // decodeString uses with substring.
                ret.append(enc.length());
                ret.append(":");
                ret.append(enc);
            }
        return ret.toString();
    }

    /**
     * Decode a generic parameter list from a string. The string contains objects of
     * many types including Date, Time, Timestamp, String, Long, Integer, Double, Float, Short, and null.
     * @param s String object containing encoded parameters.
     * @return Decoded values as a list of objects.
     */
    public static List decodeString(String s) {
        // An error reply uses the "_exception:" prefix, and the rest of the text becomes the
        // exception message. Real encoded data always starts with a type letter, never "_", so
        // this check cannot catch a valid payload.
        if (s.startsWith("_exception:")) {
            throw new RuntimeException(s.substring("_exception:".length()));
        }

        List ret = new ArrayList();
        int position = 0;

        // An empty input string returns an empty list.
        while (position < s.length()) {
            char type = s.charAt(position);
            // The search starts after the type letter, so the first colon found always ends the
            // length digits. Colons inside the payload are skipped because the length is used to
            // jump past them.
            int colon = s.indexOf(':', position+1);
            if (colon == -1)
                throw new RuntimeException("Error decoding string: invalid length");
            // Worked example: for "s3:a:bi1:5", the first entry reads length 3 and takes "a:b",
            // and position moves to 6. The next entry gives the Integer 5.
            int length = Integer.parseInt(s.substring(position+1, colon));
            // A non-numeric length throws NumberFormatException. A length running past the end of
            // the string throws StringIndexOutOfBoundsException.
            String arg = s.substring(colon+1, colon+length+1);
            position = colon+length+1;

            switch (type) {
                case 'N':
                    ret.add(null);
                    break;
                case 's':
                    ret.add(arg);
                    break;
                case 'S':
                    ret.add(Short.parseShort(arg));
                    break;
                case 'i':
                    ret.add(Integer.parseInt(arg));
                    break;
                case 'l':
                    ret.add(Long.parseLong(arg));
                    break;
                case 'f':
                    ret.add(Float.intBitsToFloat(Integer.parseInt(arg)));
                    break;
                case 'd':
                    ret.add(Double.longBitsToDouble(Long.parseLong(arg)));
                    break;
                case 't':
                    ret.add(Timestamp.valueOf(arg));
                    break;
                case 'D':
                    ret.add(java.sql.Date.valueOf(arg));
                    break;
                case 'T':
                    ret.add(Time.valueOf(arg));
                    break;
                case 'b':
                    ret.add(new BigInteger(arg));
                    break;
                case 'B':
                    ret.add(new BigDecimal(arg));
                    break;
                default:
                    throw new RuntimeException("Error decoding string: unknown type");
            }
        }
        return ret;
    }

    /**
     * Decode a list of encoded argument strings.
     * @param strings List of String objects containing encoded parameters.
     * @return Decoded lists of objects.
     */
    public static List<List> decodeStrings(List<String> strings) {
        List<List> ret = new ArrayList<List>();
        for (String s : strings) {
            ret.add(decodeString(s));
        }
        return ret;
    }

    /**
     * Encode a list of list of objects to a string array.
     * @param values List of lists of objects.
     * @return Encoded list of lists of objects as string array.
     */
    public static String[] encodeStrings(List<List> values) {
        String[] ret = new String[values.size()];

        for (int i = 0; i < values.size(); i++) {
            ret[i] = encodeString(values.get(i));
        }

        return ret;
    }

    /**
     * Close the database object with ignore possible exception.
     * The special object on which database object extends doesn't have a common base class.
     * @param o A db object (Connection, Statement, etc).
     */
    public static void closeSafe(Object o) {
        // Null and objects of other types are ignored. Any exception from close() is swallowed, so
        // this call never throws.
        try {
            if (o == null)
                return;
            if (o instanceof ResultSet)
                ((ResultSet)o).close();
            else if (o instanceof Statement)
                ((Statement)o).close();
            else if (o instanceof PreparedStatement)
                ((PreparedStatement)o).close();
            else if (o instanceof CallableStatement)
                ((CallableStatement)o).close();
            else if (o instanceof Connection)
                ((Connection)o).close();
        }
        catch (Exception ex) {
            // ignore, this can happen if the object is already closed for instance
        }
    }

    /**
     * Callback interface for exec().
     */
    public interface PsCallback {
        /**
         * This is called before executeUpdate() to set parameters.
         * @param ps A prepared statement interface with no parameters set.
         * @throws SQLException
         */
        void prepare(PreparedStatement ps) throws SQLException;
    }

    /**
     * Generic method to  execute a database statement with possible parameters.
     * The PsCallback is used for declaring the parameters when exec is called.
     * @param conn A Connection to a database.
     * @param stmt a statement to execute.
     * @param callback Provides callback to define parameters.
     * @return the number of rows affected
     * @throws SQLException
     */
    public static int exec(Connection conn, String stmt, PsCallback callback) throws SQLException {
        // The statement is always closed, even when the callback or the update throws.
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(stmt);
            // A null callback runs the statement with no parameters set.
            if (callback != null) {
                callback.prepare(ps);
            }
            return ps.executeUpdate();
        }
        finally {
            closeSafe(ps);
        }
    }

    /**
     * Return a list of the columns for each table in the database.
     * @param conn Connection to a database.
     * @return Map of table name and column name list.
     * @throws SQLException
     */
    public static Map<String, List<String>> getTableColumns(Connection conn) throws SQLException {
        // The TreeMap keeps table names sorted. The catalog and schema are ignored, so tables with
        // the same name in different schemas share one column list.
        Map<String, List<String>> ret = new TreeMap();
        ResultSet rs = null;
        try {
            DatabaseMetaData md = conn.getMetaData();
            // All null arguments list the columns of every table the driver exposes.
            rs = md.getColumns(null, null, null, null);
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                String columnName = rs.getString("COLUMN_NAME");
                List<String> columnNames = null;
                if (!ret.containsKey(tableName)) {
                    columnNames = new ArrayList();
                    ret.put(tableName, columnNames);
                }
                else {
                    columnNames = ret.get(tableName);
                }
                columnNames.add(columnName);
            }
        }
        finally {
            closeSafe(rs);
        }
        return ret;
    }
    
    /**
     * Return the list of tables in an Oracle database.
     * @param conn Connect to a database.
     * @return List of table names.
     * @throws SQLException
     */
    public static List<TableDef> getTablesOracle(Connection conn) throws SQLException {
        List<TableDef> ret = new ArrayList();
        // Lists only tables and views owned by the connected user. Names starting with BIN$ are
        // left out.
        String SQL = "select object_name from user_objects where (object_type='TABLE' or object_type='VIEW') and object_name not like 'BIN$%'";
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            String currentUserName = conn.getMetaData().getUserName();
            ps = conn.prepareStatement(SQL);
            rs = ps.executeQuery();
            while (rs.next()) {
                String tableName = rs.getString(1);
                // The catalog is always null, and the schema is the login user name. The qualified
                // name is double-quoted as-is, for example "APP"."ORDERS", with no case folding.
                ret.add(new TableDef(null, currentUserName, tableName, String.format("\"%s\".\"%s\"", currentUserName, tableName)));
            }
        } finally {
            closeSafe(rs);
            closeSafe(ps);
        }
        return ret;
    }
    /**
     * Return the list of procedures of the current user in an Oracle database.
     * @param conn Connection to a database.
     * @return List of procedure definitions.
     * @throws SQLException 
     */
    private static List<TableDef> getProceduresOracle(Connection conn) throws SQLException{
        List<TableDef> ret = new ArrayList();
        String SQL = "select OBJECT_NAME from USER_OBJECTS where OBJECT_TYPE = 'PROCEDURE'";
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            String currentUserName = conn.getMetaData().getUserName();
            ps = conn.prepareStatement(SQL);
            rs = ps.executeQuery();
            while (rs.next()) {
                String tableName = rs.getString(1);
                ret.add(new TableDef(null, currentUserName, tableName, String.format("\"%s\".\"%s\"", currentUserName, tableName)));
            }
        } finally {
            closeSafe(rs);
            closeSafe(ps);
        }
        return ret;
    }

    /**
     * Custom code to return the list of tables in a SQL Server database.
     * @param conn Connection to a database.
     * @return List of table names.
     * @throws SQLException
     */
    private static List<TableDef> getTablesSqlServer(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        List<TableDef> ret = new ArrayList();
        ResultSet rs= null;
        String catalog = conn.getCatalog();
        try {
            // Only the connection's current catalog is listed, and that catalog is stored in every
            // TableDef.
            rs = md.getTables(catalog, null, null, null);
            while (rs.next()) {
                // Skip the INFORMATION_SCHEMA and sys system schemas
                String tableSchema = rs.getString("TABLE_SCHEM");
                if (!tableSchema.equalsIgnoreCase("INFORMATION_SCHEMA") &&
                    !tableSchema.equalsIgnoreCase("sys")) {
                    String tableName = rs.getString("TABLE_NAME");
                    // SQL Server names are bracket-quoted, for example [dbo].[orders], with no
                    // catalog prefix.
                    String qName = String.format("[%s].[%s]", tableSchema, tableName);
                    ret.add(new TableDef(catalog, tableSchema, tableName, qName));
                }
            }
        } finally {
            closeSafe(rs);
        }
        return ret;
    }

    /**
     * Custom code for PostgreSQL that skips system tables and local and global temporary tables.
     * @param conn Connection to a database.
     * @return List of table name/definitions.
     * @throws SQLException
     */
    private static List<TableDef> getTablesPostgreSql(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        List<TableDef> ret = new ArrayList();
        ResultSet rs = null;
        try {
            rs = md.getTables(conn.getCatalog(), null, null, null);
            int count = 0;
            while (rs.next()) {
                count++;
                String tableCat = rs.getString("TABLE_CAT");
                String tableSchem = rs.getString("TABLE_SCHEM");
                String tableName = rs.getString("TABLE_NAME");
                String tableType = rs.getString("TABLE_TYPE");
                /*
                TABLE_CAT String => table catalog (may be null)
                TABLE_SCHEM String => table schema (may be null)
                TABLE_NAME String => table name
                TABLE_TYPE String => table type. Typical types are "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
                REMARKS String => explanatory comment on the table
                TYPE_CAT String => the types catalog (may be null)
                TYPE_SCHEM String => the types schema (may be null)
                TYPE_NAME String => type name (may be null)
                SELF_REFERENCING_COL_NAME String => name of the designated "identifier" column of a typed table (may be null)
                REF_GENERATION String => specifies how values in SELF_REFERENCING_COL_NAME are created. Values areSYSTEM, USER, DERIVED. (may be null)
                */
                if(logger.isTraceEnabled())
                    logger.trace(String.format("%d: TABLE_CAT=%s, TABLE_SCHEM=%s, TABLE_NAME=%s, TABLE_TYPE=%s",
                          count, tableCat, tableSchem, tableName, tableType));

                // Any type whose name contains "system" in any case is skipped, which covers
                // system tables, views and indexes. Temporary tables and rows with no type are
                // skipped too.
                if (tableType != null && 
                    tableType.toLowerCase().indexOf("system") < 0 &&
                    !tableType.equals("GLOBAL TEMPORARY") && !tableType.equals("LOCAL TEMPORARY")) {
                    String qName = getFullyQualifiedTableName(md, tableCat, tableSchem, tableName);
                    ret.add(new TableDef(tableCat, tableSchem, tableName, qName));
                }
            }
        } finally {
            closeSafe(rs);
        }
        return ret;
    }
    
    /**
     * Code to return a list of procedures for a SQL Server.
     * @param conn Connection to a database.
     * @return List of procedure definitions.
     * @throws SQLException 
     */
    private static List<TableDef> getProceduresSqlServer(Connection conn) throws SQLException{
                DatabaseMetaData md = conn.getMetaData();
        List<TableDef> ret = new ArrayList();
        ResultSet rs= null;
        String catalog = conn.getCatalog();
        try {
            // The "%" patterns match every schema and procedure within the current catalog.
            rs = md.getProcedures(catalog, "%", "%");
            while (rs.next()) {
                //PROCEDURE_CAT String => procedure catalog (may be null)
                //PROCEDURE_SCHEM String => procedure schema (may be null)
                //PROCEDURE_NAME String => procedure name
                //REMARKS String => explanatory comment on the procedure
                //PROCEDURE_TYPE short => kind of procedure: 
                //  procedureResultUnknown - Cannot determine if a return value will be returned
                //  procedureNoResult - Does not return a return value
                //  procedureReturnsResult - Returns a return value
                //SPECIFIC_NAME String => The name which uniquely identifies this procedure within its schema.
                String tableSchema = rs.getString("PROCEDURE_SCHEM");
                if (!tableSchema.equalsIgnoreCase("sys")) {
                    String tableName = rs.getString("PROCEDURE_NAME");
                    // Strip the ";number" suffix from the procedure name
                    int ind = tableName.indexOf(';');
                    if( ind!=-1)
                        tableName = tableName.substring(0, ind);
                    String qName = String.format("[%s].[%s]", tableSchema, tableName);
                    ret.add(new TableDef(catalog, tableSchema, tableName, qName));
                }
            }
        } finally {
            closeSafe(rs);
        }
        return ret;
    }

    /**
     * Fix a db table/column name so it can be used in all databases.
     * For example, MySQL metadata returns table names without the required quoting.
     * This will quote an identifier and handle casing so it can be used in all databases.
     * @param name Table/column basic name.
     * @param md Connection meta data.
     * @return Quoted identifier.
     * @throws SQLException
     */
    public static String fixDbIdentifier(String name, DatabaseMetaData md) throws SQLException {
        // An empty or null quote string means the driver does not support quoting, so the name is
        // returned unchanged.
        String quote = md.getIdentifierQuoteString();
        if (quote == null || quote.equals(""))
            return name;
        // The case is folded to match how the database stores quoted names. For example, on a
        // store that folds to upper case, "orders" becomes "\"ORDERS\"". MySQL with mixed-case
        // storage keeps the name as given.
        if (md.getDatabaseProductName().toLowerCase().contains("mysql")
                && md.storesMixedCaseQuotedIdentifiers()) {
            // MySQL handles mixed case names as is, so it is alright
        }
        else if (md.storesLowerCaseQuotedIdentifiers()) {
            name = name.toLowerCase();
        }
        else if (md.storesUpperCaseQuotedIdentifiers()) {
            name = name.toUpperCase();
        }
        return quote + name + quote;
    }

    /**
     * Code to return list of tables in a generic database.
     * @param conn Connection to a database.
     * @return List of fully qualified table names.
     * @throws SQLException
     */
    private static List<TableDef> getTablesGeneric(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        List<TableDef> ret = new ArrayList();
        ResultSet rs = null;
        try {
            rs = md.getTables(conn.getCatalog(), null, null, null);
            int count = 0;
            while (rs.next()) {
                count++;
                String tableCat = rs.getString("TABLE_CAT");
                String tableSchem = rs.getString("TABLE_SCHEM");
                String tableName = rs.getString("TABLE_NAME");
                String tableType = rs.getString("TABLE_TYPE");
                /*
                TABLE_CAT String => table catalog (may be null)
                TABLE_SCHEM String => table schema (may be null)
                TABLE_NAME String => table name
                TABLE_TYPE String => table type. Typical types are "TABLE", "VIEW", "SYSTEM TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
                REMARKS String => explanatory comment on the table
                TYPE_CAT String => the types catalog (may be null)
                TYPE_SCHEM String => the types schema (may be null)
                TYPE_NAME String => type name (may be null)
                SELF_REFERENCING_COL_NAME String => name of the designated "identifier" column of a typed table (may be null)
                REF_GENERATION String => specifies how values in SELF_REFERENCING_COL_NAME are created. Values areSYSTEM, USER, DERIVED. (may be null)
                */
                if(logger.isTraceEnabled())
                    logger.trace(String.format("%d: TABLE_CAT=%s, TABLE_SCHEM=%s, TABLE_NAME=%s, TABLE_TYPE=%s",
                          count, tableCat, tableSchem, tableName, tableType));

                // Unlike the PostgreSQL variant, only the exact type "SYSTEM TABLE" is skipped
                // here. Other system types are kept.
                if (tableType != null && !tableType.equals("SYSTEM TABLE") &&
                        !tableType.equals("GLOBAL TEMPORARY") && !tableType.equals("LOCAL TEMPORARY")) {
                    String qName = getFullyQualifiedTableName(md, tableCat, tableSchem, tableName);
                    ret.add(new TableDef(tableCat, tableSchem, tableName, qName));
                }
            }
        } finally {
            closeSafe(rs);
        }
        return ret;
    }    
        
    /**
     * Generic code to return a list of proceedures.
     * @param conn Connection to a database
     * @return List of fully qualified table names.
     * @throws SQLException
     */
    private static List<TableDef> getProceduresGeneric(Connection conn) throws SQLException{
        DatabaseMetaData md = conn.getMetaData();
        List<TableDef> ret = new ArrayList();
        ResultSet rs= null;
        try {
            // Null patterns list every schema and procedure. Every row is kept, and no system
            // objects are filtered out.
            rs= md.getProcedures(conn.getCatalog(), null, null);
            int count = 0;
            while(rs.next()){
                count++;
                String procedureCat = rs.getString("PROCEDURE_CAT");
                String procedureSchem = rs.getString("PROCEDURE_SCHEM");
                String procedureName = rs.getString("PROCEDURE_NAME");
                if (logger.isTraceEnabled()) {
                    logger.trace(String.format("%d: PROCEDURE_CAT=%s, PROCEDURE_SCHEM=%s, PROCEDURE_NAME=%s",
                            count, procedureCat, procedureSchem, procedureName));
                }
                String qName = getFullyQualifiedTableName(md, procedureCat,procedureSchem,procedureName);
                ret.add(new TableDef(procedureCat,procedureSchem,procedureName,qName));
            }
        } finally {
            closeSafe(rs);
        }
        return ret;
    }

    /**
     * Return the fully qualified table name in a database.
     * This includes catalog.schema.table.
     * @param md MetaData for the database.
     * @param catalog Catalog name.
     * @param schema Schema name.
     * @param table Table name.
     * @return Fully qualified table name.
     * @throws SQLException
     */
    private static String getFullyQualifiedTableName(DatabaseMetaData md, String catalog, 
            String schema, String table) throws SQLException {
        // Example with quote '"' and no case folding: catalog "db", schema "dbo" and table "t"
        // give "db"."dbo"."t". A null schema gives no schema prefix.
        String ret = "";
        boolean fakeCatalog = false;

        // Access: never prefix the catalog
        if (md.getDatabaseProductName().equalsIgnoreCase("access")) {
            fakeCatalog = true;
        }

        // The catalog is added only when the driver puts it in front. When the catalog goes at the
        // end, it is dropped entirely, not appended.
        if (catalog != null && md.isCatalogAtStart() && !fakeCatalog) {
            ret += fixDbIdentifier(catalog, md) + '.';
        }

        if (schema != null) {
            ret += fixDbIdentifier(schema, md) + '.';
        }
        
        ret += fixDbIdentifier(table, md);
        
        return ret;
    }
    
    /**
     * Return the fully qualified table name in a database.
     * This includes catalog.schema.table.
     * @param conn Connection to a database.
     * @param catalog Catalog name.
     * @param schema Schema name.
     * @param table Table name.
     * @return Fully qualified table name.
     * @throws SQLException
     */
    public static String getFullyQualifiedTableName(Connection conn, String catalog, 
            String schema, String table) throws SQLException {
        return getFullyQualifiedTableName(conn.getMetaData(), catalog, schema, table);
    }

    /**
     * Matches one to three dot-separated parts, with no empty part. Quoted names that contain a
     * dot, or names with more than three parts, do not match.
     */
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("(?:([^\\.]+)\\.)?(?:([^\\.]+)\\.)?([^\\.]+)");

    /**
     * Parse a fully qualified table name into catalog, schema and table.
     * @param conn Connection to database used to get identifier quote string.
     * @param qName Fully qualified table name.
     * @param checkExists If true, return null when the table is not found in the database.
     * @return Table definition object.
     * @throws SQLException
     */
    public static TableDef getTableDefFromQualifiedTableName(Connection conn, String qName, boolean checkExists)
            throws SQLException {
        String table = null;
        String schema = null;
        String catalog = null;
        Matcher matcher = TABLE_NAME_PATTERN.matcher(qName);
        // With two parts, group 2 stays empty, so "dbo.t" gives schema "dbo" and no catalog. With
        // three parts, "db.dbo.t" gives catalog "db", schema "dbo" and table "t".
        if (matcher.matches()) {
            table = matcher.group(3);
            schema = matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
            catalog = matcher.group(2) != null ? matcher.group(1) : null;
        }
        else {
            // If the name does not match, the whole string is used as the table name, and the
            // catalog and schema stay null.
            table = qName;
        }
        String q = conn.getMetaData().getIdentifierQuoteString();
        // Both the driver's quote string and square brackets are removed, so "[dbo].[t]" and
        // "\"dbo\".\"t\"" parse to the same parts.
        String qStart[] = new String[]{q, "["};
        String qEnd[] = new String[]{q, "]"};
        catalog = StringUtils.unquote(catalog, qStart, qEnd);
        schema = StringUtils.unquote(schema, qStart, qEnd);
        table = StringUtils.unquote(table, qStart, qEnd);
        // The original string is kept unchanged as the qualified name.
        TableDef ret = new TableDef(catalog, schema, table, qName);
        if (checkExists) {
            ResultSet rs = null;
            try {
                // The parts are passed to getTables as search patterns. Any matching row counts as
                // "exists", and none gives a null result.
                rs = conn.getMetaData().getTables(catalog, schema, table, null);
                if (!rs.next()) {
                    ret = null;
                }
            } finally {
                closeSafe(rs);
            }
        }
        return ret;
    }

    /**
     * Return a list of tables in a database.
     * @param conn Connection to a database.
     * @return List of table definition objects.
     * @throws SQLException
     */
    public static List<TableDef> getTables(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        boolean isSqlServer = false, isOracle = false, isPostgreSql = false;
        
        // The product name is matched by case-insensitive substring. Oracle is tested first, then
        // SQL Server, then PostgreSQL, and anything else uses the generic lookup.
        isSqlServer = md.getDatabaseProductName().toLowerCase().indexOf("sql server") >= 0;
        isOracle = md.getDatabaseProductName().toLowerCase().indexOf("oracle") >= 0;
        isPostgreSql = md.getDatabaseProductName().toLowerCase().indexOf("postgresql") >= 0;

        if (isOracle) {
            return getTablesOracle(conn);
        }
        else if (isSqlServer) {
            return getTablesSqlServer(conn);
        }
        else if (isPostgreSql) {
            return getTablesPostgreSql(conn);
        }
        else {
            return getTablesGeneric(conn);
        }
    }
    
    /**
     * Picks the procedure lookup by product name, in the same order as getTables. PostgreSQL has
     * no special case here and uses the generic lookup.
     */
    public static List<TableDef> getProcedures(Connection conn) throws SQLException{
        DatabaseMetaData md = conn.getMetaData();
        boolean isSqlServer = false, isOracle = false;
        
        isSqlServer = md.getDatabaseProductName().toLowerCase().indexOf("sql server") >= 0;
        isOracle = md.getDatabaseProductName().toLowerCase().indexOf("oracle") >= 0;

        if (isOracle) {
            return getProceduresOracle(conn);
        }
        else if (isSqlServer) {
            return getProceduresSqlServer(conn);
        }
        else {
            return getProceduresGeneric(conn);
        }
    }

    /**
     * Return a list of catalogs.
     * @param conn Connection to a database.
     * @return List of catalog names.
     * @throws SQLException
     */
    public static List<String> getCatalogs(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        ResultSet rs = null;
        List<String> ret = null;
        try {
            rs = md.getCatalogs();
            ret = new ArrayList();
            while (rs.next()) {
                String catalog = rs.getString("TABLE_CAT");
                ret.add(catalog);
            }
        } finally {
            closeSafe(rs);
        }
        return ret;
    }

    /**
     * Return a list of schemas.
     * @param conn Connection to a database.
     * @return List of a string array. Each array containt first catalog and then schema.
     * @throws SQLException
     */
    public static List<String[]> getSchemas(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        ResultSet rs = null;
        Object ret = null;
        try {
            rs = md.getSchemas();
            md.getCatalogSeparator();

            // Some drivers return only TABLE_SCHEM from getSchemas. When TABLE_CATALOG is missing,
            // the catalog is left null and is not read.
            ResultSetMetaData rmd = rs.getMetaData();
            List<String[]> schemas = new ArrayList();
            boolean foundTableCatalog = false;
            for (int i = 1; i <= rmd.getColumnCount(); i++) {
                if (rmd.getColumnName(i).equals("TABLE_CATALOG")) {
                    foundTableCatalog = true;
                }
            }
            while (rs.next()) {
                String catalog = null;
                if (foundTableCatalog) {
                    catalog = rs.getString("TABLE_CATALOG");
                }
                String schema = rs.getString("TABLE_SCHEM");
                // Each entry is {catalog, schema}, in that order, and the catalog may be null.
                schemas.add(new String[]{catalog, schema});
            }
            ret = schemas;
        } finally {
            closeSafe(rs);
        }
        return (List<String[]>)ret;
    }

    /**
     * Return a list of table names.
     * @param conn Connection to a database.
     * @param catalog Catalog name to search or null for all.
     * @param schemaPattern Schema search pattern.
     * @return List of table names.
     * @throws SQLException
     */
    public static List<String> getTables(Connection conn, String catalog, String schemaPattern) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        ResultSet rs = null;
        Object ret = null;
        try {
            // Null table pattern and types return every table type, as plain unquoted names.
            rs = md.getTables(catalog, schemaPattern, null, null);
            List<String> tables = new ArrayList();
            while (rs.next()) {
                String table = rs.getString("TABLE_NAME");
                tables.add(table);
            }
            ret = tables;
        } finally {
            closeSafe(rs);
        }
        return (List<String>)ret;
    }

    /**
     * Get a list of columns in a table.
     * @param conn Conenction to a database.
     * @param catalog Optional name of catalog to search.
     * @param schemaPattern Optional name of schema or pattern to search.
     * @param table Name of table to return columns.
     * @return List of column definitions.
     * @throws SQLException
     */
    public static List<ColumnDef> getColumns(Connection conn, String catalog, String schemaPattern, String table) throws SQLException {
        List<ColumnDef> ret = new ArrayList();
        ResultSet rs = null;
        try {
            rs = conn.getMetaData().getColumns(catalog, schemaPattern, table, null);
            while (rs.next()) {
                // Column names come back quoted and case-folded by fixDbIdentifier, ready to put
                // into SQL. getTableColumns returns raw names instead.
                String name = fixDbIdentifier(rs.getString("COLUMN_NAME"), conn.getMetaData());
                ret.add(new ColumnDef(name, rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE")));
            }
        } finally {
            closeSafe(rs);
        }
        return ret;
    }

    /**
     * Get arg for stored procedure.
     * @param conn Connection to use.
     * @param catalog Optional name of catalog to search.
     * @param schemaPattern Optional name of schema or pattern to search.
     * @param procPattern Name of procedure or pattern to search.
     * @return List of procedure arguments.
     * @throws SQLException
     */
    public static List<ColumnDef> getProcedureArguments(Connection conn, String catalog, String schemaPattern, String procPattern) throws SQLException {
        List<ColumnDef> ret = new ArrayList();
        ResultSet rs = null;
        try {
            rs = conn.getMetaData().getProcedureColumns(catalog, schemaPattern, procPattern, null);
            while (rs.next()) {
                // COLUMN_TYPE holds the JDBC procedure column kind, such as in, out or return. The
                // size comes from LENGTH, not COLUMN_SIZE, and names are not quoted here.
                ColumnDef cd = new ColumnDef(rs.getString("COLUMN_NAME"), rs.getInt("COLUMN_TYPE"),
                    rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"), rs.getInt("LENGTH"));
                ret.add(cd);
            }
        } finally {
            closeSafe(rs);
        }
        return ret;
    }
    
}
