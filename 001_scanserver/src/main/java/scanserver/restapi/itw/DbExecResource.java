package scanserver.restapi.itw;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.ObjUtils;

import daltetec.util.DbUtils;
import daltetec.util.Errors;
import daltetec.util.Throwing;

import scanserver.ItwRestCallContext;
import scanserver.managers.ConnectionRegistry;
import scanserver.model.ScanServerException;

public class DbExecResource extends WebClientResource {

    private static final String[] dbMessages = new String[15];

    static {
        // Messages are XOR-encoded and packed in two parts; after each chunk comes the length of the next one.
        int[] mask = {127, 86, 41, 53, 94, 75, 13};
        int msgIndex = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0018';
        int pos = -1;
        int key = 118;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            dbMessages[msgIndex++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (!secondPart) {
                packed = "";
                packedLength = "".length();
                chunkLength = '3';
                pos = -1;
                key = 117;
                secondPart = true;
            } else {
                break;
            }
        }
    }

    private static Logger logger = LogManager.getLogger(DbExecResource.class);

    public static class QueryAction {
        public int datasourceId;
        public String datasourceName;
        public String query;
        public Map<String, Integer> parameterTypes;
        public Map<String, Object> parameterValues;
    }

    @GET
    @Path("srv/dbexecutor/generateDbId")
    public void generateDbId(ItwRestCallContext restCall) {
        String parameter = restCall.getParameter(dbMessages[3]);
        long id = restCall.getScanClientApi().generateDbId(parameter);
        restCall.setReturnObject(id);
    }

    @GET
    @Path("srv/dbexecutor/columnlabels")
    public void getColumnLabels(ItwRestCallContext restCall) {
        Errors.rethrow().wrap((Throwing.Runnable) () -> {
            QueryAction queryAction = restCall.readObjectInRequest(QueryAction.class);
            logger.debug(dbMessages[10], queryAction.query, queryAction.datasourceId);
            List<String> result = restCall.getScanClientApi()
                    .getQueryColumnLabels(queryAction.datasourceId, queryAction.query);
            restCall.setReturnObject(result);
            if(logger.isDebugEnabled()) logger.debug(dbMessages[6], result.stream().reduce((s, s2) -> s + "" + s2));
        }).run();
    }

    @POST
    @Path("srv/dbexecutor/executequery")
    public void executeQuery(ItwRestCallContext restCall) {
        Errors.rethrow().wrap((Throwing.Runnable) () -> {
            QueryAction queryAction = ObjUtils.objFromJson(restCall.readPayloadAsString());
            int datasourceId = queryAction.datasourceId;
            String datasourcename = queryAction.datasourceName;
            String query = queryAction.query;
            Map<String, Object> parameterValues = queryAction.parameterValues;
            Map<String, Integer> parameterTypes = queryAction.parameterTypes;
            if(logger.isDebugEnabled()) logger.debug(dbMessages[11], query, datasourceId, datasourcename, parameterValues, parameterTypes);
            List<String> res = datasourceId != 0
                    ? restCall.getScanClientApi().executeQueries(
                    datasourceId,
                    query,
                    ObjUtils.objToXml(parameterValues),
                    parameterTypes != null ? ObjUtils.objToXml(parameterTypes) : null)
                    : restCall.getScanClientApi().executeQueriesByName(
                    datasourcename,
                    query,
                    ObjUtils.objToXml(parameterValues),
                    parameterTypes != null ? ObjUtils.objToXml(parameterTypes) : null);
            restCall.setReturnObject(res);
            if(logger.isDebugEnabled()) logger.debug(dbMessages[14], res.size() - 1 );
            if(logger.isTraceEnabled()) logger.trace(dbMessages[5], res.stream().reduce( (str1, str2) -> str1 + "\n" + str2 ));
        }).run();
    }

    /**
     * Loads database driver class.
     *
     * Method: POST
     *
     * If there was any error during driver load a ScanServerException
     * will be thrown.
     *
     * Parameters:
     *  driver name (String) - driver to use.
     *
     * @param restCall Rest Call.
     * @throws ScanServerException when there was any error during driver load.
     */
    @POST
    @Path("dbexecutor/loaddriver")
    public void loadDriver(ItwRestCallContext restCall) throws ScanServerException {
        String driver = WebApi.Params.driver.readNotNull(restCall);

        try {
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            String msg = dbMessages[1];
            throw new ScanServerException(msg, e);
        }
    }

    public static class DbAction {
        public String user;
        public String pass;
        public String url;
        public String handle;
        public String query;
    }

    /**
     * Registers database connection under handle and returns handle to database session.
     *
     * Method: POST
     * Payload: {
     *     "user": "usr",
     *     "pass": "pasw",
     *     "url": "url"
     * }
     *
     * If there was any error while connecting a ScanServerException
     * will be thrown.
     *
     * Parameters:
     *  user name (String) - user name
     *  password (String) - password
     *  URL (String) - url of database to connect
     *
     * @param restCall Rest Call.
     * @throws ScanServerException when there was any error while connecting.
     */
    @POST
    @Path("dbexecutor/connect")
    public void connect(ItwRestCallContext restCall) throws ScanServerException {
        DbAction query = restCall.readObjectInRequest(DbAction.class);
        String user = query.user;
        String pass = query.pass;
        String url = query.url;
        // the password itself is never written to the log
        logger.info(dbMessages[8], restCall.getSessId(), url, user, "****");
        try {
            String sessionId = createConnection(url, user, pass);
            restCall.setReturnObject(sessionId);
        } catch (SQLException e) {
            String msg = dbMessages[9] + e.getMessage();
            throw new ScanServerException(msg, e);
        }
    }

    /**
     * Executes a given database query and returns its result.
     *
     * Method: POST
     * Payload: {
     *     "user": "usr",
     *     "pass": "pasw",
     *     "url": "url",
     *     "handle": "handle",
     *     "query": "query"
     * }
     *
     * If there was any error during query execution a ScanServerException
     * will be thrown.
     *
     * Parameters:
     *  user name (String) - user name
     *  password (String) - password
     *  URL (String) - url of database to connect
     *  handle (String) - handle of the registered connection; a connection is created under it when missing
     *  query (String) - query to execute
     *
     * @param restCall Rest Call.
     * @throws ScanServerException when there was any error during query execution.
     */
    @POST
    @Path("dbexecutor/query")
    public void query(ItwRestCallContext restCall) throws ScanServerException {
        DbAction query = restCall.readObjectInRequest(DbAction.class);
        String user = query.user;
        String pass = query.pass;
        String url = query.url;
        String handle = query.handle;
        String q = query.query;

        Optional<Connection> connection = ConnectionRegistry.getInstance().getConnection(handle);
        try {
            if (!connection.isPresent()) {
                logger.debug(dbMessages[12], handle);
                createConnection(url, user, pass, handle);
                connection = ConnectionRegistry.getInstance().getConnection(handle);
            }
            try( Statement stmt = connection.get().createStatement();
                 ResultSet rs = stmt.executeQuery(q)
            ) {
                ResultSetMetaData metaData = rs.getMetaData();
                int colNo = metaData.getColumnCount();
                logger.debug(dbMessages[0], colNo);
                List<String> rows = new ArrayList<>();
                while (rs.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int i = 1; i <= colNo; i++) {
                        Object value = rs.getObject(i);
                        row.add(value);
                    }
                    String json = DbUtils.encodeString(row);
                    rows.add(json);
                }
                logger.debug(dbMessages[7], rows.size());
                restCall.setReturnObject(rows);
            }
        } catch (SQLException e) {
            String msg = dbMessages[13] + e.getMessage();
            throw new ScanServerException(msg, e);

        }
    }

    /**
     * Disconnects connection identified by a given handle.
     *
     * Method: DELETE
     *
     * Parameters:
     *  handle (String) - handle of the registered connection
     *
     * @param restCall Rest Call.
     * @throws ScanServerException when the handle cannot be read.
     */
    @DELETE
    @Path("dbexecutor/disconnect/{handle}")
    public void disconnect(ItwRestCallContext restCall) throws ScanServerException {
        String handle = WebApi.Params.handle.readNotNull(restCall);
        logger.info(dbMessages[4], handle);
        ConnectionRegistry.getInstance().close(handle);
    }

    private String createConnection(String url, String user, String pass, String ... aliases) throws SQLException {
        Connection connection = DriverManager.getConnection(url, user, pass);
        connection.setAutoCommit(true);
        String sessionId = ConnectionRegistry.getInstance().register(connection, aliases);
        logger.info(dbMessages[2], sessionId);
        return sessionId;
    }

}
