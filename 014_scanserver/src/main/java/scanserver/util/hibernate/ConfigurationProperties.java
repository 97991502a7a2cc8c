package scanserver.util.hibernate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

import daltetec.util.ConfigurationProperty;

/**
 * This class contains properties loaded from the ConfigurationParameters table.
 */
public class ConfigurationProperties extends HashMap<String, ConfigurationProperty> {

    /**
     * Consulted only when a name has no entry of its own; this map never writes to it.
     */
    protected ConfigurationProperties defaults = null;

    public ConfigurationProperties() {
        this(null);
    }

    public ConfigurationProperties(ConfigurationProperties defaultProps) {
        defaults = defaultProps;
    }

    /**
     * Add new configuration parameter.
     * @param prop configuration parameter.
     * @return old value of the setting or null.
     */
    public ConfigurationProperty setProperty(ConfigurationProperty prop) {
        // Keyed by the property's name, so a property with the same name replaces the earlier
        // entry.
        return put(prop.getName(), prop);
    }

    /**
     * Add new configuration parameter.
     * @param name name of setting.
     * @param value value of setting.
     * @param desc description of setting.
     */
    public ConfigurationProperty setProperty(String name, String value, String desc) {
        return setProperty(new ConfigurationProperty(name, value, desc));
    }

    /**
     * Returns the previous value. When only a default exists, the new own entry copies the
     * default's description, the default's value is returned, and the defaults map is left
     * unchanged.
     */
    public String setPropertyValue(String name, String value) {
        ConfigurationProperty prop = super.get(name);
        String oldValue = null;
        if (prop == null) {
            // Is there a default setting with this name?
            String desc = null;
            if (defaults != null) {
                ConfigurationProperty def = defaults.get(name);
                if (def != null) {
                    oldValue = def.getValue();
                    desc = def.getDescription();
                }
            }

            prop = new ConfigurationProperty(name, value, desc);
            put(name, prop);
        } else {
            oldValue = prop.getValue();
            prop.setValue(value);
        }
        return oldValue;
    }

    public ConfigurationProperty getProperty(String name) {
        ConfigurationProperty prop = super.get(name);
        // An own entry always wins. On a miss, only the defaults' own entries are searched, not
        // their defaults in turn.
        return (prop == null && defaults != null) ? defaults.get(name) : prop;
    }

    /**
     * The returned set is not a copy.
     * @return entry set of default parameters or empty set.
     */
    public Set<Map.Entry<String,ConfigurationProperty>> defaultEntrySet(){
        if(defaults != null)
            return defaults.entrySet();
        else
            return Collections.emptySet();
    }
    
    public String getPropertyValue(String name) {
        ConfigurationProperty prop = getProperty(name);
        return (prop != null) ? prop.getValue() : null;
    }

    /**
     * Read all configuration parameters from the database that start with the given namespace.
     * If namespace is null then all configuration parameters are read.
     * @param defaultProps default values for the configuration properties.
     * @param namespace prefix of wanted configuration properties.
     * @return configuration properties.
     */
    public static ConfigurationProperties loadFromDb(ConfigurationProperties defaultProps, String namespace) {
        // The thread session is closed even when loading throws.
        Session session = HibernateUtil.openThreadSession();
        try {
            return loadFromDb(defaultProps, namespace, session);
        } finally {
            HibernateUtil.closeThreadSession();
        }
    }

    @SuppressWarnings("unchecked")
    public static ConfigurationProperties loadFromDb(ConfigurationProperties defaultProps, String namespace, Session session) {
        ConfigurationProperties props = new ConfigurationProperties(defaultProps);

        String sql = "select name, value, description from ConfigurationParameters";
        // The namespace is a LIKE prefix: "scan." becomes "scan.%". Any % or _ inside it also acts
        // as a wildcard.
        if (namespace != null) {
            sql += " where name like :namespace";
        }
        Query query = session.createSQLQuery(sql);
        if (namespace != null) {
            query.setString("namespace", namespace + "%");
        }

        List rows = query.list();

        for (Object rawRow : rows) {
            Object[] cols = (Object[]) rawRow;
            // Each column is read back through NullSafeString, matching the writeDbString form
            // used when saving.
            String paramName = NullSafeString.readDbString((String) cols[0]);
            String paramValue = NullSafeString.readDbString((String) cols[1]);
            String paramDesc = NullSafeString.readDbString((String) cols[2]);

            ConfigurationProperty param = new ConfigurationProperty(paramName, paramValue, paramDesc);
            
            // If two rows share a name, the later row replaces the earlier.
            props.setProperty(param);
        }

        return props;
    }

    /**
     * Updates the value if the name exists, otherwise inserts it. The description is written only
     * on insert; an update keeps the stored description.
     */
    public static void saveOrUpdateToDb(String name, String value, String description, Session hbs) {
        value = NullSafeString.writeDbString(value);
        description = NullSafeString.writeDbString(description);

        int rowCount = hbs.createSQLQuery("update ConfigurationParameters set value = :paramValue where name = :paramName").
                setString("paramName", name).
                setString("paramValue", value).
                executeUpdate();
        // Zero updated rows means the name is absent, so it is inserted.
        if (rowCount == 0) {
            hbs.createSQLQuery("insert into ConfigurationParameters(name, value, description) values (:paramName, :paramValue, :paramDesc)").
                    setString("paramName", name).
                    setString("paramValue", value).
                    setString("paramDesc", description).
                    executeUpdate();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int c = 0;
        for (ConfigurationProperty param : values()) {
            sb.append(param.getName()).append("=").append(param.getValue());
            c++;
            // No comma after the last entry, e.g. "{a=1,b=2}". Order follows HashMap iteration,
            // and default entries are not shown.
            if (c != size()) {
                sb.append(",");
            }
        }
        sb.append("}");

        return sb.toString();
    }
}
