/*
 * Keeps open JDBC connections under string ids so callers can fetch them again by id, and closes
 * the ones left unused. Each entry pairs a connection with its last-use time in milliseconds.
 * getConnection refreshes that time, and a janitor task set up in the constructor closes and drops
 * entries idle past the timeout. getInstance creates the single instance lazily, which also means
 * only one janitor task is scheduled. The map is synchronized, and steps that span several map
 * calls lock on the map itself.
 */
package scanserver.managers;

import java.sql.Connection;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.UuidUtil;

import daltetec.util.DbUtils;

import scanserver.AppScope;

public class ConnectionRegistry {

    /**
     * Idle time is truncated to whole minutes and compared with >, so an entry idle 15m59s gives
     * 15 and is kept, and one idle 16 minutes is closed; with checks every 15 minutes, a
     * connection can sit idle for up to about 31 minutes before it is closed.
     */
    private static final int idleTimeoutMinutes = 15;

    private Logger logger = LogManager.getLogger(ConnectionRegistry.class);

    private static volatile ConnectionRegistry instance;

    /**
     * Maps id to (connection, last-use millis); iterating this synchronized wrapper needs the
     * caller to hold the map's own lock.
     */
    private final Map<String, Map.Entry<Connection, Long>> connections = Collections.synchronizedMap(new HashMap<>());

    private static final String initMessage;

    // decodes the startup log message
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles with position modulo 7, and each character is XORed with 23 combined
            // with that mask.
            switch (i % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 82;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (23 ^ mask));
        }
        initMessage = new String(chars).intern();
    }

    private ConnectionRegistry() {
        logger.debug(initMessage);

        // Runs on the shared janitor scheduler, first after 1 minute and then every 15 minutes.
        AppScope.getJanitor().scheduleAtFixedRate(() -> {
            // Holding the map lock keeps register and close from changing entries mid-scan; ids
            // are collected and removed after the loop because removing during entrySet iteration
            // would throw ConcurrentModificationException.
            synchronized (connections) {
                Set<String> toRemove = new HashSet<>();
                for (Entry<String, Entry<Connection, Long>> connEntry : connections.entrySet()) {
                    String uuid = connEntry.getKey();
                    Entry<Connection, Long> conn = connEntry.getValue();
                    long idleTime = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - conn.getValue());
                    if (idleTime > idleTimeoutMinutes) {
                        toRemove.add(uuid);
                        DbUtils.closeSafe(conn.getKey());
                    }
                }
                for (String uuid : toRemove) {
                    remove(uuid);
                }
            }
        }, 1L, 15L, TimeUnit.MINUTES);
    }

    /**
     * Double-checked locking: volatile makes the fully built instance visible to other threads,
     * and the second check under the class lock stops two threads from each building one and
     * scheduling two janitor tasks.
     */
    public static ConnectionRegistry getInstance() {
        ConnectionRegistry result = ConnectionRegistry.instance;
        if (result == null) {
            synchronized (ConnectionRegistry.class) {
                result = ConnectionRegistry.instance;
                if (result == null) {
                    ConnectionRegistry.instance = result = new ConnectionRegistry();
                }
            }
        }
        return result;
    }

    /**
     * Exactly one mnemo value is used as the id as given; zero or several values fall back to a
     * random UUID, and put replaces any entry already stored under the same id.
     */
    public String register(Connection conn, String... mnemo) {
        String connectionId;
        if (mnemo.length == 1) {
            connectionId = mnemo[0];
        } else {
            connectionId = UuidUtil.generateUuid();
        }
        connections.put(connectionId, new AbstractMap.SimpleEntry<Connection, Long>(conn, System.currentTimeMillis()));

        return connectionId;
    }

    /**
     * Touching an existing entry resets its idle clock so the janitor keeps it; an unknown id
     * returns an empty Optional.
     */
    public Optional<Connection> getConnection(String uuid) {
        synchronized (connections) {
            if (connections.containsKey(uuid)) {
                touch(uuid);
            }
        }
        return Optional.ofNullable(connections.get(uuid)).map(Entry::getKey);
    }

    /**
     * The connection is closed before its entry is removed; an unknown id does nothing.
     */
    public void close(String uuid) {
        Entry<Connection, Long> entry = connections.get(uuid);
        if (entry != null) {
            DbUtils.closeSafe(entry.getKey());
            remove(uuid);
        }
    }

    private void remove(String uuid) {
        connections.remove(uuid);
    }

    private void touch(String uuid) {
        Entry<Connection, Long> entry = connections.get(uuid);
        if (entry != null) {
            entry.setValue(System.currentTimeMillis());
        }
    }

    /**
     * Closing and clearing under one lock means no connection can be registered between the two
     * steps and then dropped without being closed.
     */
    public void closeAll() {
        synchronized (connections) {
            for (Entry<Connection, Long> connEntry : connections.values()) {
                DbUtils.closeSafe(connEntry.getKey());
            }
            connections.clear();
        }
    }
}
