package scanserver.util;

import com.jolbox.bonecp.BoneCP;
import com.jolbox.bonecp.BoneCPConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.DataSourceDef;
import scanclient.util.EncryptUtils;

public class ConnectionManager {
	private static final Logger logger = Logger.getLogger(ConnectionManager.class);

	private static final Map<DataSourceDef, BoneCP> cpMap = Collections.synchronizedMap(new HashMap<DataSourceDef, BoneCP>());
	private static final Set<String> loadedDrivers = Collections.synchronizedSet(new HashSet<String>());

	// -------------------------------------------------------------------------

	public static void shutdown() {
		logger.info(strings[3] + cpMap.size() + strings[0]);
		for (DataSourceDef ds : cpMap.keySet()) {
			BoneCP cp = cpMap.get(ds);
			try {
				logger.info(strings[6] + ds.getName());
				cp.shutdown();
			}
			catch (Exception e) {
				logger.error(strings[5] + ds.getName(), e);
			}
		}
		cpMap.clear();
	}

	public static Connection getConnection(DataSourceDef def) throws SQLException {
		return getConnection_BoneCP(def);
	}

	static Connection getConnection_BoneCP(DataSourceDef dsDef) throws SQLException {
		synchronized (cpMap) {
			if (!cpMap.containsKey(dsDef)) {
				logger.info(strings[4] + dsDef.getName() + strings[7] + dsDef.getUrl());

				try {
					loadJdbcDriver(dsDef.getUrl());
				}
				catch (Exception e) {
					logger.warn(String.format(strings[8],dsDef.getName()), e);
				}

				// daten aus dss extrahieren
				BoneCPConfig config = new BoneCPConfig();
				config.setJdbcUrl(dsDef.getUrl());
				config.setUsername(dsDef.getUsername());
				config.setPassword(EncryptUtils.decryptString(dsDef.getPassword()));
				config.setMinConnectionsPerPartition(dsDef.getMinConnections());
				config.setMaxConnectionsPerPartition(dsDef.getMaxConnections());
				config.setPartitionCount(1);
				BoneCP cp = new BoneCP(config); // setup the connection pool
				cpMap.put(dsDef, cp);
			}
			else {
				BoneCP cp = cpMap.get(dsDef);
				BoneCPConfig config = cp.getConfig();

				// die connectionpool schon gefunden, hat aber die daten geändert ??
				if (!dsDef.getUsername().equals(config.getUsername()) || !dsDef.getUrl().equals(config.getJdbcUrl()))
				{
					logger.info(strings[9] + dsDef.getName());
					cp.shutdown();
					cpMap.remove(dsDef);
					return getConnection_BoneCP(dsDef);// neuen anlegen
				}
			}
		}
		logger.debug(strings[2] + dsDef.getName());
		return cpMap.get(dsDef).getConnection();
	}

	public static void loadJdbcDriver(String url) throws ClassNotFoundException {
		String driver = DataSourceDef.getJdbcDriverForUrl(url);
		if (driver == null)
			return;

		if (!loadedDrivers.contains(driver)) {
			Class.forName(driver);
			loadedDrivers.add(driver);
			logger.info(String.format(strings[1], driver, url));
		}
	}
	
	private static final String[] strings;
	static {
		// decodes length-prefixed chunks from two encoded blocks
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000e';
		int pos = -1;
		outer: while (true) {
			int key = 255;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int block = -1;
			while (true) {
				String value = decode(key, toChars(chunk));
				switch (block) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '4';
					pos = -1;
					break;
				}
				key = 230;
				pos++;
				chunk = encoded.substring(pos, pos + chunkLength);
				block = 0;
			}
		}
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xd3;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = (137);
				break;
			case 1:
				mask = (9);
				break;
			case 2:
				mask = (48);
				break;
			case 3:
				mask = (64);
				break;
			case 4:
				mask = (117);
				break;
			case 5:
				mask = (151);
				break;
			default:
				mask = (211);
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
