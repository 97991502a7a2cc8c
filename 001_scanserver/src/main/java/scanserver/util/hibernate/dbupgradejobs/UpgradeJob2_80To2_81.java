package scanserver.util.hibernate.dbupgradejobs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

import scanclient.model.DataSourceDef;
import scanclient.model.index.DbAction;
import scanclient.model.index.Field;
import scanclient.util.StringUtils;

import daltetec.util.DbUtils;

import scanserver.util.ConnectionManager;
import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_80To2_81 extends BaseUpgradeJob {

    public UpgradeJob2_80To2_81()        { super(decodedStrings[2], decodedStrings[0]); }

    @SuppressWarnings("unchecked")
    protected void doUpgrade(Session iHibernateSession) {
        final String[] quoteDelims = new String[] {"", "", ""};

        List<DbAction> dbActions = iHibernateSession.createQuery(decodedStrings[1]).list();
        for (DbAction dbAction : dbActions) {
            try {
                DataSourceDef dataSource = dbAction.getDataSourceDef();
                if (dataSource.isDeleted()) {
                    continue; // deleted data source, skipping
                }
                ConnectionManager.loadJdbcDriver(dataSource.getUrl());
                Connection conn = null;
                try {
                    // unquote db identifiers and, if a connection is available, fix them using the metadata
                    try {
                        conn = DriverManager.getConnection(dataSource.getUrl(), dataSource.getUsername(), dataSource.getPassword());
                    } catch (SQLException ignored) {
                    }
                    if (!dbAction.isCustomSQL()) { // the match column is an identifier only for non-custom SQL
                        String matchColumn = StringUtils.unquote(dbAction.getMatchColumn(), quoteDelims, quoteDelims);
                        if (conn != null) {
                            matchColumn = DbUtils.fixDbIdentifier(matchColumn, conn.getMetaData());
                        }
                        dbAction.setMatchColumn(matchColumn);
                    }
                    Map<Field, String> map = dbAction.getFieldsAutoFill();
                    if (map != null)
                        for (Field field : map.keySet()) {
                            String matchColumn = StringUtils.unquote(map.get(field), quoteDelims, quoteDelims);
                            if (conn != null) {
                                matchColumn = DbUtils.fixDbIdentifier(matchColumn, conn.getMetaData());
                            }
                            map.put(field, matchColumn);
                        }
                } finally {
                    if(conn != null) conn.close();
                }
                iHibernateSession.flush();
            } catch (Exception ignore) {
            }
        }
     }

     private static final String[] decodedStrings;

    static { // String Decoder: the packed string holds length-prefixed chunks
        String[] strings = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            String decoded = decode(46, prepareChars(encoded.substring(pos, pos + chunkLength)));
            strings[index++] = decoded;
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        decodedStrings = strings;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xf7;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 152;
                    break;
                case 3:
                    mask = 165;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 204;
                    break;
                default:
                    mask = 247;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
