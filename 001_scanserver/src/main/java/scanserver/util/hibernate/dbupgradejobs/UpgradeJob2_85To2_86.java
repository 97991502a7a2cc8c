/*
 * Rewrites the stored database-release actions of release destinations and release configurations
 * so that each field-map key becomes an unquoted identifier normalized against the target
 * database's metadata. doUpgrade handles destinations first, then configurations, and both follow
 * the same path. For each item, the data source named by one parameter is resolved to a JDBC
 * connection. The actions XML in another parameter is parsed, its field maps are rebuilt, and the
 * XML is written back before the session is flushed. A failure on one item skips or prints that
 * item and does not stop the others.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

import scanclient.model.DataSourceDef;
import scanclient.util.ObjUtils;
import scanclient.util.StringUtils;

import daltetec.model.release.DbReleaseCommon.DBRAction;
import daltetec.model.release.DbReleaseCommon.DBRActionType;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.util.DbUtils;
import daltetec.util.SafeMethods;

import scanserver.util.ConnectionManager;
import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_85To2_86 extends BaseUpgradeJob {

    /**
     * Assigned at the end of the static block and passed to unquote as both the opening and the
     * closing delimiters.
     */
    private static final String[] quoteDelims;

    public UpgradeJob2_85To2_86() {
        super(decodedStrings[2], decodedStrings[1]);
    }

    protected void doUpgrade(Session iHibernateSession) {
        upgradeReleaseDestinations(iHibernateSession);
        upgradeReleaseConfigurations(iHibernateSession);
    }

    @SuppressWarnings("unchecked")
    private void upgradeReleaseDestinations(Session iHibernateSession) {
        // This query and the one for configurations bind the same parameter name to the same
        // value, so both loops select by the same criterion.
        final Iterable<ReleaseDestination> destinationList = iHibernateSession.createQuery(decodedStrings[8])
                .setString(decodedStrings[11], decodedStrings[7]).list();

        for (ReleaseDestination destination : destinationList) {
            Connection conn = null;
            try {
                // The inner catch skips the item on any failure to get a connection: a missing
                // parameter, an unknown data source, or a driver or connection error. The outer
                // catch covers failures after the connection is open and only prints them.
                try {
                    conn = getDatasourceConnection(destination.getParamByName(decodedStrings[9]), iHibernateSession);
                } catch (Exception x) {
                    continue; // No datasource or datasource is invalid, no need to update
                }

                upgradeReleaseParameter_Actions(destination.getParamByName(decodedStrings[4]), conn);
                // Flushing per item pushes this item's changed parameter value to the database
                // before the next item is processed.
                iHibernateSession.flush();
            } catch (Exception x) {
                x.printStackTrace();
            } finally {
                // Also runs on the continue above, when conn is still null.
                SafeMethods.close(conn);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void upgradeReleaseConfigurations(Session iHibernateSession) {
        final Iterable<ReleaseConfiguration> configs = iHibernateSession.createQuery(decodedStrings[10])
                .setString(decodedStrings[11], decodedStrings[7]).list();

        for (ReleaseConfiguration config : configs) {
            Connection conn = null;
            try {
                try {
                    conn = getDatasourceConnection(config.getParamByName(decodedStrings[9]), iHibernateSession);
                } catch (Exception x) {
                    continue; // No datasource or datasource is invalid, no need to update
                }

                upgradeReleaseParameter_Actions(config.getParamByName(decodedStrings[4]), conn);
                iHibernateSession.flush();
            } catch (Exception x) {
                x.printStackTrace();
            } finally {
                SafeMethods.close(conn);
            }
        }
    }

    /**
     * The parameter's value is treated as a data source name and looked up with uniqueResult,
     * which throws if the query matches more than one row. A null parameter, a null value or no
     * match raises a RuntimeException. The driver is loaded from the URL before DriverManager is
     * asked for the connection.
     */
    private Connection getDatasourceConnection(ReleaseParam param, Session iHibernateSession) throws ClassNotFoundException, SQLException {
        String dsName = null;
        if (param != null) {
            dsName = param.getValue();
        }
        if (dsName == null) {
            throw new RuntimeException(decodedStrings[6]);
        }
        final DataSourceDef ds = (DataSourceDef) iHibernateSession.createQuery(decodedStrings[3])
                .setString(decodedStrings[5], dsName).uniqueResult();
        if (ds == null) {
            throw new RuntimeException(decodedStrings[0] + dsName);
        }
        ConnectionManager.loadJdbcDriver(ds.getUrl());
        return DriverManager.getConnection(ds.getUrl(), ds.getUsername(), ds.getPassword());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void upgradeReleaseParameter_Actions(ReleaseParam targetParam, Connection conn) throws SQLException {
        String actionsXml = null;
        if (targetParam != null) {
            actionsXml = targetParam.getValue();
        }
        List<DBRAction> actions = null;
        if (actionsXml != null) {
            actions = (List<DBRAction>) ObjUtils.objFromXml(actionsXml);
        }
        if (actions == null || actions.isEmpty()) {
            return;
        }
        for (DBRAction action : actions) {
            // Procedure actions keep their field maps untouched, but they are still re-serialized
            // with the rest.
            if (action.actionType == DBRActionType.PROCEDURE) {
                continue;
            }
            Map<String,String> dbFieldMap = new HashMap<String,String>();
            // A new map is built instead of renaming keys in place. If two keys normalize to the
            // same identifier, the one iterated later overwrites the earlier one, and the value is
            // kept as it was.
            for (final Map.Entry<String,String> entry : (Set<Map.Entry<String,String>>) (Set) action.fieldmap.entrySet()) {
                String columnName = entry.getValue();

                String matchColumn = StringUtils.unquote(entry.getKey(), quoteDelims, quoteDelims);
                if (conn != null) {
                    matchColumn = DbUtils.fixDbIdentifier(matchColumn, conn.getMetaData());
                }
                dbFieldMap.put(matchColumn, columnName);
            }
            action.fieldmap = dbFieldMap;
        }
        // The whole list is serialized again, not only the changed actions.
        actionsXml = ObjUtils.objToXml(actions);
        targetParam.setValue(actionsXml);
    }

    private static final String[] decodedStrings;

    static { // String Decoder: two packed strings of length-prefixed chunks, each with its own key
        String[] strings = new String[12];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '$';
        int pos = -1;
        while (true) {
            pos++;
            strings[index++] = decode(196, prepareChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        encoded = "";
        length = "".length();
        chunkLength = 'N';
        pos = -1;
        while (true) {
            pos++;
            strings[index++] = decode(55, prepareChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        decodedStrings = strings;
        quoteDelims = new String[] {"", "", ""};
    }

    /**
     * Single-character chunks get one extra XOR before decode processes them.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    /**
     * Each character is XORed with the key combined with one of seven masks, chosen by position
     * modulo 7, and the result is interned.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 237;
                    break;
                case 1:
                    mask = 170;
                    break;
                case 2:
                    mask = 161;
                    break;
                case 3:
                    mask = 197;
                    break;
                case 4:
                    mask = 139;
                    break;
                case 5:
                    mask = 199;
                    break;
                default:
                    mask = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
