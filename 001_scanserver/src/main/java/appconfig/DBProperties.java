package appconfig;

import java.util.Properties;

/** The database settings of the web-client server, read under the keys of persistence/db-conf/database.properties. */
public class DBProperties {
    private final Properties properties;

    public DBProperties(Properties properties) {
        this.properties = properties;
    }

    public String getDBType() {
        return properties.getProperty("scanapp.db.type", "h2");
    }

    public String getDBName() {
        return properties.getProperty("scanapp.db.name", "scanapp");
    }

    public String getDBUsername() {
        return properties.getProperty("scanapp.db.username", "sa");
    }

    public String getDBPassword() {
        return properties.getProperty("scanapp.db.userpwd.cleartext", "");
    }

    /** The port of the H2 database's server mode, empty for none. */
    public String getDBH2ListenPort() {
        return properties.getProperty("scanapp.db.h2.port", "");
    }

    /** The port of the key-value store's H2 server mode, empty for none. */
    public String getKVStoreH2ListenPort() {
        return properties.getProperty("scanapp.kvstore.h2.port", "");
    }

    /** The pool settings ("bonecp." keys, without that prefix). */
    public Properties getDatasourcePropertiesAsBoneCP() {
        Properties boneCp = new Properties();
        for (String key : properties.stringPropertyNames())
            if (key.startsWith("bonecp."))
                boneCp.setProperty(key.substring("bonecp.".length()), properties.getProperty(key));
        return boneCp;
    }
}
