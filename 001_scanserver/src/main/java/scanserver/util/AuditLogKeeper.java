package scanserver.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

import scanclient.model.DataSourceDef;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.model.Unique;
import scanclient.model.auth.AuthenticatorMatcher;
import scanclient.model.auth.Group;
import scanclient.model.auth.LicenseGroup;
import scanclient.model.auth.User;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;
import scanclient.util.StringUtils;

import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.util.SafeMethods;

import scanserver.model.ReleaseInstance;
import scanserver.util.hibernate.ConfigurationProperties;
import scanserver.util.hibernate.HibernateUtil;

/**
 * Class for logging user's actions. 
 */
public class AuditLogKeeper {

    /**
     * Class representing action to be audited.
     */
    public final static class Action {

        private final String action;
        private final Date timestamp = new Date();
        private final long userId;
        private final List<String> items = new ArrayList<String>();
        private String info = null;
        private Object entity = null;
        
        /**
         * Constructs an action.
         * 
         * @param action action to be audited
         * @param userId id of user who made called the action
         */
        public Action(String action, long userId) {
            this.action = action;
            this.userId = userId;
        }
        
        /**
         * Constructs an action with additional items and info.
         * 
         * @param action action to be audited
         * @param userId id of user who called the action
         * @param info additional information of given action
         * @param items list of items of given action
         */
        public Action(String action, long userId, String info, Object ... items) {
            this.action = action;
            this.userId = userId;
            this.info = info;
            this.setItems(items);
        }
        
        /**
         * Constructs an action with additional info and entity.
         * 
         * @param action action to be audited
         * @param userId id of user who made called the action
         * @param info additional information of given action
         * @param entity entity
         */
        public Action(String action, long userId, String info, Object entity) {
            this.action = action;
            this.userId = userId;
            this.info = info;
            this.entity = entity;
        }
        
        /**
         * Sets additional information of the action.
         * 
         * @param info additional information of given action
         */
        public void setAdditionalInfo(String info) {
            this.info = info;
        }

        /**
         * Sets items of the action.
         * 
         * @param items list of items of the action
         */
        public void setItems(Object ... items) {
            this.items.clear();
            for (Object item : items) {
                addItem(item);
            }
        }

        /**
         * Adds item to the existing ones.
         * 
         * @param item item to be added to the action
         */
        public void addItem(Object item) {
            if (item == null) {
                this.items.add(null);
            } else if (item instanceof Date) {
                synchronized (dateFormat) {
                    this.items.add(dateFormat.format((Date)item));
                }
            } else {
                this.items.add(item.toString());
            }
        }

        /**
         * Adds items to the existing ones.
         * 
         * @param items list of items to be added to the action
         */
        public void addItems(Object ... items) {
            for (Object item : items) {
                addItem(item);
            }
        }
        
        /**
         * Sets entity of the action. Properties of the entity will be logged
         * only if entity is not null.
         * 
         * @param entity entity to be logged
         * 
         * @see AuditLogKeeper#getEntityProperties(java.lang.Object) 
         */
        public void setEntity(Object entity) {
            this.entity = entity;
        }
    }

    private static final String[] strings;

    // decodes the string table used by this class
    static {
        String[] decoded = new String[26];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        outer: while (true) {
            int key = 30;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0004';
                        position = -1;
                        break;
                }
                key = 226;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
    }
    
    private static final int ITEM_COUNT = 10;
    private static final int ITEM_LENGTH = 1024;
    private static final Logger LOG = Logger.getLogger(strings[25]);

    private static final Queue<Action> actionQueue = new LinkedList<Action>();
    private static final Object mutex = new Object();
    private static final DateFormat dateFormat = new SimpleDateFormat(strings[15]);
    
    static boolean enabled = false;
    static AuditLogThread thread = null;
    static String sql = null;
    
    private static class AuditLogThread extends Thread {

        private static final String[] strings;

        // decodes the string table used by this class
        static {
            String[] decoded = new String[12];
            int index = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = ' ';
            int position = -1;
            outer: while (true) {
                int key = 5;
                position++;
                String chunk = encoded.substring(position, position + chunkLength);
                int stage = -1;
                while (true) {
                    String value = decode(key, prepareChars(chunk));
                    switch (stage) {
                        case 0:
                            decoded[index++] = value;
                            if ((position += chunkLength) < encodedLength) {
                                chunkLength = encoded.charAt(position);
                                break;
                            }
                            break outer;
                        default:
                            decoded[index++] = value;
                            if ((position += chunkLength) < encodedLength) {
                                chunkLength = encoded.charAt(position);
                                continue outer;
                            }
                            encoded = "";
                            encodedLength = "".length();
                            chunkLength = '\u0004';
                            position = -1;
                            break;
                    }
                    key = 75;
                    position++;
                    chunk = encoded.substring(position, position + chunkLength);
                    stage = 0;
                }
            }
            strings = decoded;
        }
        
        private AuditLogThread() {
            super(strings[5]);
            setDaemon(true);
        }
        
        @Override
        public void run() {
            LOG.debug(strings[4]);
            while (true) {
                Action action = null;
                synchronized (mutex) {
                    while (AuditLogKeeper.enabled && actionQueue.isEmpty()) {
                        try {
                            mutex.wait();
                        } catch (InterruptedException ex) {
                            // ignore
                        }
                    }
                    if (actionQueue.isEmpty()) {
                        mutex.notify();
                        thread = null;
                        break;
                    }
                    action = actionQueue.remove();
                }
                Session session = HibernateUtil.getSession();
                try {
                    session.beginTransaction();
                    SQLQuery q = session.createSQLQuery(sql);
                    q.setTimestamp(strings[9], action.timestamp);
                    q.setLong(strings[8], action.userId);
                    q.setString(strings[11], action.action);
                    q.setString(strings[3], action.info);
                    List<String> items = action.entity != null ? getEntityProperties(action.entity) : action.items;
                    int itemsCount = Math.min(ITEM_COUNT, items.size());
                    for (int i = 0; i < ITEM_COUNT; i++) {
                        q.setString(strings[10] + (i + 1), (i < itemsCount ? ensureLength(items.get(i)) : null));
                    }
                    int result = q.executeUpdate();
                    if (result != 1) {
                        AuditLogKeeper.LOG.warn(strings[0] + result);
                    }
                    session.getTransaction().commit();
                    
                    if (AuditLogKeeper.LOG.isDebugEnabled()) {
                        AuditLogKeeper.LOG.debug(String.format(
                                strings[1], 
                                action.action, action.userId, action.info, action.entity != null ? action.entity.getClass().getName() : strings[2], StringUtils.listToString("", items)));
                    }
                    
                } catch (Exception ex) {
                    SafeMethods.rollback(session.getTransaction());
                    AuditLogKeeper.LOG.error(strings[7], ex);
                } finally {
                    SafeMethods.close(session);
                }
            }
            LOG.debug(strings[6]);
        }

        private static char[] prepareChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x72;
            }
            return chars;
        }

        private static String decode(int key, char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 190;
                        break;
                    case 1:
                        mask = 225;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 216;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }
    }
    
    /**
     * Initializes audit log keeper.
     * 
     * @param configurationProperties configuration properties of the application (usually from server configuration)
     */
    public static void initialize(ConfigurationProperties configurationProperties) {
        final String enabledString = configurationProperties.getPropertyValue(strings[14]);
        // If enabledString isn't set or doesn't match, audit log won't be enabled
        if (enabledString == null || !enabledString.equalsIgnoreCase(strings[5])) {
            return;
        }
        
        StringBuilder sqlInsFields = new StringBuilder(strings[23]);
        StringBuilder sqlInsValues = new StringBuilder(strings[22]);
        
        // create SQL query for inserting data
        for (int i = 0; i < ITEM_COUNT; i++) {
            sqlInsFields.append(strings[24]).append(i+1).append(strings[0]);
            sqlInsValues.append(strings[4]).append(i+1).append(strings[0]);
        }
        sqlInsFields.delete(sqlInsFields.length() - 2, sqlInsFields.length()).append(strings[1]);
        sqlInsValues.delete(sqlInsValues.length() - 2, sqlInsValues.length()).append("");
        sql = sqlInsFields.append(sqlInsValues).toString();
        
        // start thread
        synchronized (mutex) {
            AuditLogKeeper.enabled = true;
            AuditLogKeeper.thread = new AuditLogThread();
            AuditLogKeeper.thread.start();
        }
        LOG.info(strings[6]);
    }

    /**
     * Shuts down audit log keeper.
     */
    public static void shutdown() {
        synchronized (mutex) {
            if (AuditLogKeeper.enabled) {
                LOG.debug(strings[3]);
                AuditLogKeeper.enabled = false;
                
                // waiting until thread finishes work
                
                while (AuditLogKeeper.thread != null) {
                    mutex.notify();
                    try {
                        mutex.wait();
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                }
                LOG.info(strings[20]);
            }
        }
    }
    
    /**
     * 
     * @return true if audit logging is enabled
     */
    public static boolean isAuditLoggingEnabled() {
        return enabled;
    }

    /**
     * Logs given action.
     * 
     * @param action action to be logged
     */
    public static void logAction(Action action) {
        if (LOG.isDebugEnabled() && action != null) {
            LOG.debug(String.format(
                strings[16],
                action.action, action.userId, action.info, action.entity != null ? action.entity.getClass().getName() : strings[9], StringUtils.listToString("", action.items)));
        }
        
        synchronized (mutex) {
            if (enabled) {
                boolean wasEmpty = actionQueue.isEmpty();
                actionQueue.add(action);
                // thread is waiting only if queue is empty, we need to notify only in that case
                if (wasEmpty) {
                    mutex.notify();
                }
            }
        }
    }
    
    /**
     * Logs collection of actions.
     * 
     * @param actions actions to be logged
     */
    public static void logActions(Collection<Action> actions) {
        if (LOG.isDebugEnabled() && actions != null) {
            int i = 0;
            for (Action action : actions) {
                i++;
                LOG.debug(String.format(
                    strings[21],
                    i, actions.size(), action.action, action.userId, action.info, action.entity != null ? action.entity.getClass().getName() : strings[9], StringUtils.listToString("", action.items)));
            }
        }
        
        synchronized (mutex) {
            if (enabled) {
                boolean wasEmpty = actionQueue.isEmpty();
                actionQueue.addAll(actions);
                // thread is waiting only if queue is empty, we need to notify only in that case
                if (wasEmpty) {
                    mutex.notify();
                }
            }
        }
    }
    
    /**
     * Extracts properties of given entity and returns them as list of strings.
     * The class name and, for entities implementing {@link Unique}, the ID are
     * always returned. Further properties are extracted only for these types:
     * {@link User}, {@link Group}, {@link LicenseGroup}, {@link AuthenticatorMatcher},
     * {@link IndexClass}, {@link FieldType}, {@link ReleaseDestination},
     * {@link ReleaseInstance}, {@link RecognitionProfile}, {@link DataSourceDef},
     * {@link ScanProfile} and {@link Job}.
     * 
     * @param entity entity to be extracted properties of
     * @return list of entity's properties
     */
    private static List<String> getEntityProperties(Object entity) {
        if (entity == null) {
            return Collections.<String>emptyList();
        }
        
        List<String> properties = new ArrayList<String>();
        properties.add(entity.getClass().getSimpleName());
        
        if (entity instanceof Unique) {
            properties.add(String.valueOf(((Unique)entity).getId()));
        }
        
        if (entity.getClass().equals(User.class)) {
            User u = (User)entity;
            properties.add(u.getName());
            properties.add(u.getAuthenticator());
            properties.add(u.getUserName());
            properties.add(u.getPassword().isEmpty() ? strings[7] : strings[11]);
            properties.add(toCsvString(u.getGroups()));
        } else if (entity.getClass().equals(Group.class)) {
            Group g = (Group)entity;
            properties.add(g.getName());
            properties.add(toCsvString(g.getPermissions()));
            if (g.getLicenseGroup() != null) {
                LicenseGroup lg = g.getLicenseGroup();
                properties.add(lg.getName() + "" + lg.getId() + "");
            }
        } else if (entity.getClass().equals(LicenseGroup.class)) {
            LicenseGroup lg = (LicenseGroup)entity;
            properties.add(lg.getName());
            properties.add(String.valueOf(lg.getMaxUsers()));
        } else if (entity instanceof AuthenticatorMatcher) {
            AuthenticatorMatcher am = (AuthenticatorMatcher)entity;
            properties.add(am.getIdentifier());
            properties.add(String.valueOf(am.getPriority()));
            properties.add(toCsvString(am.getMatchingConditions()));
            properties.add(toCsvString(am.getUserGroups()));
        } else if (entity instanceof IndexClass) {
            IndexClass ic = (IndexClass)entity;
            properties.add(ic.getName());
            if (!ic.getFields().isEmpty()) {
                List<String> fields = new ArrayList<String>(ic.getFields().size());
                for (Field f : ic.getNonDeletedFields()) {
                    fields.add(f.getName() + strings[8] + f.getType().getName() + "");
                }
                properties.add(toCsvString(fields));
            }
            properties.add(toCsvString(ic.getDbActions()));
            properties.add(toCsvString(ic.getAllReleaseConfigurations()));
            properties.add(String.valueOf(ic.getScript().length()));
        } else if (entity.getClass().equals(FieldType.class)) {
            FieldType field = (FieldType)entity;
            properties.add(field.getName());
            properties.add(field.getTypeAsString());
            properties.add(String.valueOf(field.getLength()));
            properties.add(String.valueOf(field.getScale()));
            properties.add(field.getRanges());
            properties.add(field.isStrict() ? strings[17] : strings[12]);
            properties.add(field.isList() ? strings[10] : strings[2]);
            properties.add(field.isList() ? String.valueOf(field.getValues().size()) : null);
        } else if (entity.getClass().equals(ReleaseDestination.class)) {
            ReleaseDestination rd = (ReleaseDestination)entity;
            properties.add(rd.getName());
            List<String> params = new ArrayList<String>(rd.getParameters().size());
            for (ReleaseParam p : rd.getParameters()) {
                params.add(p.getName() + "" + p.getValue());
            }
            properties.add(toCsvString(params));
        } else if (entity instanceof ReleaseInstance) {
            ReleaseInstance ri = (ReleaseInstance)entity;
            properties.add(ri.getName());
            properties.add(ri.getClass() == ReleaseInstance.ReleaseCluster.class ? strings[19] : (ri.getClass() == ReleaseInstance.ReleaseClusterMember.class ? strings[18] : strings[13]));
            properties.add(ri.getHostName());
        } else if (entity instanceof RecognitionProfile) {
            RecognitionProfile rp = (RecognitionProfile)entity;
            properties.add(rp.getName());
            properties.add(nullSafeToString(rp.getType()));
            if (entity.getClass().equals(BarcodeRecognitionProfile.class)) {
                BarcodeRecognitionProfile brp = (BarcodeRecognitionProfile)rp;
                properties.add(toCsvString(brp.getTypes()));
            }
        } else if (entity.getClass().equals(DataSourceDef.class)) {
            DataSourceDef dsd = (DataSourceDef)entity;
            properties.add(dsd.getName());
            properties.add(dsd.getUrl());
            properties.add(dsd.getUsername());
            properties.add(String.valueOf(dsd.getMinConnections()));
            properties.add(String.valueOf(dsd.getMaxConnections()));
        } else if (entity.getClass().equals(ScanProfile.class)) {
            ScanProfile sp = (ScanProfile)entity;
            properties.add(sp.getName());
            properties.add(nullSafeToString(sp.getSource()));
            properties.add(nullSafeToString(sp.getImageMode()));
            properties.add(nullSafeToString(sp.getPageMode()));
            properties.add(sp.getScanner());
            properties.add(sp.getCompatibleDriversString());
            properties.add(String.valueOf(sp.getResolution()));
            properties.add(sp.getInstallationURL());
        } else if (entity.getClass().equals(Job.class)) {
            Job j = (Job)entity;
            properties.add(j.getName());
            properties.add(toCsvString(j.getDocumentClasses()));
            properties.add(toCsvString(j.getFolderClasses()));
            properties.add(toCsvString(j.getUsedFieldTypes()));
            properties.add(toCsvString(j.getSeparations()));
            properties.add(toCsvString(j.getBatchIndexClass().getAllReleaseConfigurations()));
            properties.add(j.getReleaseInstance() != null ? j.getReleaseInstance().getName() : null);
        }
        
        return properties;
    }
    
    /**
     * If given object is null, null is returned, otherwise toString() method
     * of the object is returned.
     * 
     * @param obj object to be null-safe
     * @return null-safe result of toString() method of the object
     */
    private static String nullSafeToString(Object obj) {
        return obj != null ? obj.toString() : null;
    }
    
    /**
     * Ensures that resulting string will be at most ITEM_LENGTH characters long.
     * 
     * @param str string to check the length of
     * @return string with maximum of ITEM_LENGTH characters
     * 
     * @see #ITEM_LENGTH
     */
    private static String ensureLength(String str) {
        return str != null && str.length() > ITEM_LENGTH ? str.substring(0, ITEM_LENGTH) : str;
    }
    
    /**
     * Joins the toString() results of the non-null items of given collection.
     * 
     * @param collection collection to be converted to list
     * @return joined string, or null if the collection has no non-null items
     */
    private static String toCsvString(Collection<?> collection) {
        StringBuilder result = new StringBuilder();
        for (Object c : collection) {
            if (c != null) {
                result.append(c.toString()).append("");
            }
        }
        if (result.length() > 0) {
            return result.substring(0, result.length() - 1);
        } else {
            return null;
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xd6;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 133;
                    break;
                case 1:
                    mask = 187;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 168;
                    break;
                case 4:
                    mask = 85;
                    break;
                case 5:
                    mask = 155;
                    break;
                default:
                    mask = 214;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
