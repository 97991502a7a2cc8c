/*
 * Holds a single Box developer-edition connection, opened either as the app's enterprise via
 * BoxUtils or as a given user from the same JSON config file, and records which of the two
 * succeeded. Either failure path logs a warning, leaves api null and returns false. getUsernames
 * needs a successful connection first and throws otherwise.
 */
package com.miriria.importd.box;

import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxConfig;
import com.box.sdk.BoxDeveloperEditionAPIConnection;
import com.box.sdk.BoxUser;
import com.box.sdk.DeveloperEditionEntityType;
import com.box.sdk.IAccessTokenCache;
import com.box.sdk.InMemoryLRUAccessTokenCache;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class BoxConnector {
	private static final Logger logger = Logger.getLogger(BoxConnector.class);
	private static final int MAX_BOX_CACHE_ENTRIES = 100;

	private BoxDeveloperEditionAPIConnection api;
	private boolean connectedAsUser = false;
	private String lastBoxJsonUsed;
	/**
	 * Least-recently-used token cache of up to 100 entries, kept for this connector's lifetime and
	 * passed to every user connection.
	 */
	private IAccessTokenCache accessTokenCache = new InMemoryLRUAccessTokenCache(MAX_BOX_CACHE_ENTRIES);

	public boolean connect(String boxJson) {
		// The path is recorded before the attempt. After a failure, the same path is refused until
		// a different one is tried. Any existing connection, including one made by
		// connectWithUser, also makes this method return false.
		if (this.api == null && !boxJson.equals(this.lastBoxJsonUsed)) {
			this.lastBoxJsonUsed = boxJson;
			try {
				this.api = BoxUtils.connectWithJsonConfig(boxJson);
			} catch (IOException e) {
				logger.warn(String.format("Couldn't connect to box with config file %s", boxJson));
				this.api = null;
				return false;
			} catch (BoxAPIException boxE) {
				logger.warn(String.format("Couldn't connect to box with config file %s", boxJson));
				this.api = null;
				logger.warn(BoxUtils.boxApiResponseToString(boxE));
				return false;
			}
			// Marks the connection as enterprise-level, clearing a user flag left by an earlier
			// connectWithUser.
			this.connectedAsUser = false;
			return true;
		}
		logger.debug("Failed to connect because it seems we have already connected with that json file. You can try to reconnect with another file.");
		return false;
	}

	/**
	 * Unlike connect, this always replaces the current connection, whatever path was used before.
	 */
	public boolean connectWithUser(String boxJson, String boxUserId) {
		try (Reader reader = new FileReader(boxJson)) {
			BoxConfig boxConfig = BoxConfig.readFrom(reader);
			this.api = new BoxDeveloperEditionAPIConnection(boxUserId, DeveloperEditionEntityType.USER, boxConfig,
					this.accessTokenCache);
		} catch (IOException e) {
			logger.warn(
					String.format(
							"Couldn't connect to box with config file %s and user id %s. It's probably because the config file could not be opened.",
							boxJson, boxUserId));
			this.api = null;
			return false;
		} catch (BoxAPIException boxE) {
			logger.warn(
					String.format(
							"Couldn't connect to box with config file %s and user id %s. Box declined the request.",
							boxJson, boxUserId));
			this.api = null;
			logger.warn(BoxUtils.boxApiResponseToString(boxE));
			return false;
		}
		this.connectedAsUser = true;
		return true;
	}

	/**
	 * Returns a map that associates user names to user ids.<br>
	 * eg: "john" => "3434234"
	 */
	public Map<String, String> getUsernames() {
		if (api == null) {
			throw new RuntimeException("You need to connect to BoxAPI first.");
		}
		Map<String, String> users = new HashMap<String, String>();
		try {
			// An empty filter lists all enterprise users. A later user with the same name
			// overwrites an earlier entry. On a Box error the users gathered so far are returned.
			Iterable<BoxUser.Info> boxUsers = BoxUser.getAllEnterpriseUsers(this.api, "");
			for (BoxUser.Info user : boxUsers) {
				users.put(user.getName(), user.getID());
			}
		} catch (BoxAPIException e) {
			logger.warn(BoxUtils.boxApiResponseToString(e));
		}
		return users;
	}

	public boolean isConnected() {
		return this.api != null;
	}

	public boolean isConnectedAsUser() {
		return this.connectedAsUser;
	}

	public BoxDeveloperEditionAPIConnection getApi() {
		return api;
	}

}
