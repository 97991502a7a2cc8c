package scanserver.managers;

import java.sql.Connection;
import java.util.AbstractMap.SimpleEntry;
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

/**
 * Cache of connections and their actual session IDs.
 * Encapsulates the whole management of connections separated by sessions.
 */
public class ConnectionCache {
	private Logger logger = LogManager.getLogger(ConnectionCache.class);
	//#SING:BEGIN
	/** Singleton instance */
	private volatile static ConnectionCache instance;
	//#SING:END
	/** Maximum number of minutes connection can have no activity */
	private static final int MAX_IDLE_MINUTES = 15;
	/** Map of connection keys to entries of JDBC connections with timestamp of last activity */
	private final Map<String, Entry<Connection, Long>> connections = Collections.synchronizedMap(new HashMap<>());
	/** Messages */
	private static final String startMessage;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 11;
					break;
				case 4:
					key = 86;
					break;
				case 5:
					key = 35;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ (77 ^ key));
		}
		startMessage = new String(chars).intern();
	}
	
	/** Private constructor for singleton purposes */
	private ConnectionCache() {
		logger.debug(startMessage);
		AppScope.getJanitor().scheduleAtFixedRate(() -> {
			synchronized (connections) {
				Set<String> toRemove = new HashSet<>();
				for (Entry<String, Entry<Connection, Long>> entry : connections.entrySet()) {
					String id = entry.getKey();
					Entry<Connection, Long> connTs = entry.getValue();
					long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - connTs.getValue());
					if (elapsedMinutes > MAX_IDLE_MINUTES) {
						toRemove.add(id);
						DbUtils.closeSafe(connTs.getKey());
					}
				}
				for (String id : toRemove) {
					remove(id);
				}
			}
		}, 1, 15, TimeUnit.MINUTES);
	}
	
	//#SING:BEGIN
	/** Public accessor to the singleton object
	 * Double checking and synchronization on the class to make thread-safe run
	 */
	public static ConnectionCache getInstance() {
		ConnectionCache result = instance;
		if (result == null) {
			synchronized(ConnectionCache.class) {
				result = instance;
				if (result == null) { 
					result = new ConnectionCache();
					instance = result;
				}
			}
		}
		return result;
	}
	//#SING:END
	
	/**
	 * Add connection to map under given key or a generated one
	 * @param conn
	 * @param key
	 * @return key the connection was registered under
	 */
	public String register(Connection conn, String...key) {
		// if exactly one key is given, use it. Otherwise generate a new one
		String finalKey =  key.length == 1 ? key[0] : UuidUtil.generateUuid();
		connections.put(finalKey, new SimpleEntry<Connection, Long>(conn, System.currentTimeMillis()));
		return finalKey;
	}
	
	/**
	 * @param key
	 * @return Connection or empty if nothing was set
	 */
	public Optional<Connection> getConnection(String key) {
		synchronized (connections) {
			if (connections.containsKey(key)) {
				touch(key);
			}
		}
		return Optional.ofNullable(connections.get(key)).map(Entry::getKey);
	}
	
	/**
	 * Close a connection for given key.
	 * @param key
	 */
	public void close(String key) {
		Entry<Connection, Long> connTs = connections.get(key);
		if (connTs != null) {
			DbUtils.closeSafe(connTs.getKey());
			remove(key);
		}
	}
	
	/**
	 * Remove connection from map with given ID.
	 * @param sessionId
	 */
	private void remove(String sessionId) {
		connections.remove(sessionId);
	}
	
	/**
	 * Update timestamp for given key.
	 * @param key
	 */
	private void touch(String key) {
		Entry<Connection, Long> entry = connections.get(key);
		if (entry != null) {
			entry.setValue(System.currentTimeMillis());
		}
	}
	
	/**
	 * Close all connections and clear map
	 */
	public void closeAll() {
		synchronized (connections) {
			for (Entry<Connection, Long> connTs : connections.values()) {
				DbUtils.closeSafe(connTs.getKey());
			}
			connections.clear();
		}
	}
}
