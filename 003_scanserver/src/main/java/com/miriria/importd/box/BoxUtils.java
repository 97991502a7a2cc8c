/*
 * Static helpers that read a Box JSON config file into an enterprise-level app connection, test
 * that connection by listing every enterprise user, and format Box API errors for logging.
 */
package com.miriria.importd.box;

import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxConfig;
import com.box.sdk.BoxDeveloperEditionAPIConnection;
import com.box.sdk.BoxUser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.log4j.Logger;

public class BoxUtils {
	private static final Logger LOG = Logger.getLogger(BoxUtils.class);

	public static BoxDeveloperEditionAPIConnection connectWithJsonConfig(String configPath) throws IOException {

		BoxConfig boxConfig;
		try (Reader reader = new FileReader(configPath)) {
			boxConfig = BoxConfig.readFrom(reader);
		}
		BoxDeveloperEditionAPIConnection api = BoxDeveloperEditionAPIConnection
				.getAppEnterpriseConnection(boxConfig);
		return api;
	}

	public static boolean testConnectionWithJsonConfig(String configPath) throws IOException {
		try {
			BoxDeveloperEditionAPIConnection api = BoxUtils.connectWithJsonConfig(configPath);
			// Listing users forces a real request, so a bad config or rejected credentials
			// surfaces here.
			Iterable<BoxUser.Info> users = BoxUser.getAllEnterpriseUsers(api, "");
			for (BoxUser.Info user : users) {
				System.out.println(user.getName());
				LOG.info(user.getName());
			}
		} catch (Exception ignored) {
			return false;
		}
		return true;
	}

	public static String boxApiResponseToString(BoxAPIException e) {
		// The response code and body sit on two lines, e.g. "BoxAPI Response code: 401" followed
		// by the raw response.
		return String.format("BoxAPI Response code: %d\nBoxAPI Response: %s", e.getResponseCode(), e.getResponse());
	}
}
