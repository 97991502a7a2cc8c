/*
 * Holds the settings for one database connection pool: a display name, JDBC URL, credentials, pool
 * size bounds, and the available and deleted flags. equalsWithDataSource compares these settings
 * one field at a time. getJdbcDriverForUrl maps a JDBC URL to the driver class name for its
 * database. Copies come from the inherited clone and backup and are cast back to this type.
 */
package scanclient.model;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class DataSourceDef extends AbstractVersionedEntity implements IAvailable, IDeletable {

    private static Logger logger = Logger.getLogger(DataSourceDef.class);

    /**
     * The text settings start as empty strings, not null, but the setters still accept null.
     */
    protected String      name              = "";
    protected String      url               = "";
    protected String      username          = "";
    protected String      password          = "";
    /**
     * The defaults give a pool of one to ten connections.
     */
    protected int         minConnections    = 1;
    protected int         maxConnections    = 10;
    protected boolean     available         = true;

    @Override
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    protected boolean deleted = false;

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public DataSourceDef clone() {
        return (DataSourceDef)super.clone();
    }

    @Override
    public DataSourceDef backup() {
        return (DataSourceDef)super.backup();
    }

    /**
     * Compares every setting, including the password and both flags, and treats two nulls as
     * equal; inherited identity or version fields play no part. For example, two definitions that
     * differ only in maxConnections, 10 against 20, return false.
     */
    public boolean equalsWithDataSource(DataSourceDef other) {
        if (other == null) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.url == null) {
            if (other.url != null) {
                return false;
            }
        }
        else if (!this.url.equals(other.url)) {
            return false;
        }
        if (this.username == null) {
            if (other.username != null) {
                return false;
            }
        }
        else if (!this.username.equals(other.username)) {
            return false;
        }
        if (this.password == null) {
            if (other.password != null) {
                return false;
            }
        }
        else if (!this.password.equals(other.password)) {
            return false;
        }
        if (this.minConnections != other.minConnections) {
            return false;
        }
        if (this.maxConnections != other.maxConnections) {
            return false;
        }
        if (this.available != other.available) {
            return false;
        }
        if (this.deleted != other.deleted) {
            return false;
        }
        return true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // A null name falls back to the inherited text, and an empty name returns an empty string.
        if (name == null) {
            return super.toString();
        }
        return name;
    }

    public int getMinConnections() {
        return minConnections;
    }

    public void setMinConnections(int minConnections) {
        this.minConnections = minConnections;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public static String getJdbcDriverForUrl(String url) {
        if (url == null) {
            throw new NullPointerException("null url");
        }
        // Assumes the URL begins with the five characters "jdbc:" but does not check them; a URL
        // shorter than five characters throws StringIndexOutOfBoundsException.
        String subprotocol = url.substring(5); // skip over "jdbc:"
        if (subprotocol.startsWith("mysql")) {
            return "com.mysql.jdbc.Driver";
        }
        else if (subprotocol.startsWith("sqlserver")) {
            return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        }
        else if (subprotocol.startsWith("oracle:thin")) {
            return "oracle.jdbc.driver.OracleDriver";
        }
        else if (subprotocol.startsWith("postgresql")) {
            return "org.postgresql.Driver";
        }
        else if (subprotocol.startsWith("derby")) {
            return "org.apache.derby.jdbc.ClientDriver";
        }
        else if (subprotocol.startsWith("db2")) {
            return "com.ibm.db2.jcc.DB2Driver";
        }
        else if (subprotocol.startsWith("ucanaccess")) {
            return "net.ucanaccess.jdbc.UcanaccessDriver";
        }
        else if(subprotocol.startsWith("snowflake")) {
            return "net.snowflake.client.jdbc.SnowflakeDriver";
        }
        else {
            // Any unlisted subprotocol returns null, so callers must handle the case of no driver.
            return null;
        }
    }

}
