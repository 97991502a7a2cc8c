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

/**
 * Caches database connections under string handles. Connections that have been
 * idle for more than 15 minutes are closed and removed by a periodic cleaner.
 */
public class ConnectionCache2 {

	private static final int IDLE_TIMEOUT_MINUTES = 15;

	private Logger log = LogManager.getLogger(ConnectionCache2.class);

	private static volatile ConnectionCache2 instance;
	private final Map<String, Entry<Connection, Long>> connections = Collections.synchronizedMap(new HashMap<>());
	private static final String debugMessage;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 112;
				break;
			case 1:
				mask = 72;
				break;
			case 2:
				mask = 84;
				break;
			case 3:
				mask = 87;
				break;
			case 4:
				mask = 44;
				break;
			case 5:
				mask = 78;
				break;
			default:
				mask = 4;
				break;
			}
			chars[i] = (char) (chars[i] ^ (120 ^ mask));
		}
		debugMessage = new String(chars).intern();
	}

	private ConnectionCache2() {
		log.debug(debugMessage);
		scheduleConnCleaner();
	}

	public static ConnectionCache2 getInstance() {
		ConnectionCache2 temp = instance;
		if (temp == null) {
			synchronized (ConnectionCache2.class) {
				if (instance == null) {
					instance = new ConnectionCache2();
				}
				temp = instance;
			}
		}
		return temp;
	}

	/**
	 * Creates a new connection registration. Unless exactly one id is given, the
	 * connection is assigned a random UUID.
	 *
	 * @param connection The connection to register.
	 * @param ids        Optional name of the connection.
	 * @return The id assigned to the connection.
	 */
	public String register(final Connection connection, String... ids) {
		final String id;
		if (ids.length == 1) {
			id = ids[0];
		} else {
			id = UuidUtil.generateUuid();
		}
		connections.put(id, new AbstractMap.SimpleEntry<>(connection, System.currentTimeMillis()));
		return id;
	}

	/**
	 * Finds a connection that was associated with the id in an earlier
	 * invocation of the {@link #register(Connection, String...)} method and
	 * refreshes its idle timestamp.
	 *
	 * @param id The connection's identifier.
	 * @return The connection or an empty <code>Optional</code> in case the
	 *         connection does not exist.
	 */
	public Optional<Connection> find(final String id) {
		synchronized (connections) {
			if (connections.containsKey(id)) {
				refreshTimestamp(id);
			}
		}
		return Optional.ofNullable(connections.get(id)).map(Entry::getKey);
	}

	/**
	 * Closes the connection associated with the connection handle specified by
	 * <code>id</code>. The connection is additionally unregistered after being
	 * closed.
	 *
	 * @param id The connection's identifier.
	 */
	public void close(final String id) {
		Entry<Connection, Long> conn = connections.get(id);
		if (conn != null) {
			DbUtils.closeSafe(conn.getKey());
			remove(id);
		}
	}

	/**
	 * Removes a connection from the cache. Does not close the connection.
	 *
	 * @param id The connection's id.
	 */
	private void remove(final String id) {
		connections.remove(id);
	}

	private void refreshTimestamp(String id) {
		final Entry<Connection, Long> connection = connections.get(id);
		if (connection != null) {
			connection.setValue(System.currentTimeMillis());
		}
	}

	private void scheduleConnCleaner() {
		AppScope.getJanitor().scheduleAtFixedRate(() -> {
			synchronized (connections) {
				final Set<String> idsToRemove = new HashSet<>();
				for (Entry<String, Entry<Connection, Long>> te : connections.entrySet()) {
					String id = te.getKey();
					Entry<Connection, Long> connectionEntry = te.getValue();
					long idleMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - connectionEntry.getValue());
					if (idleMinutes > ConnectionCache2.IDLE_TIMEOUT_MINUTES) {
						idsToRemove.add(id);
						DbUtils.closeSafe(connectionEntry.getKey());
					}
				}
				for (String id : idsToRemove) {
					remove(id);
				}
			}
		}, 1, 15, TimeUnit.MINUTES);
	}

	/**
	 * Forcefully closes and removes all the connections, regardless of idle time or
	 * another conditions, which may hold the connection open.
	 */
	public void closeAll() {
		synchronized (connections) {
			for (Entry<Connection, Long> te : connections.values()) {
				Connection conn = te.getKey();
				DbUtils.closeSafe(conn);
			}
			connections.clear();
		}
	}
}
