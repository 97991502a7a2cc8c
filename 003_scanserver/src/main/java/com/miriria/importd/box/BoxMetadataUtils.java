package com.miriria.importd.box;

import com.owlike.genson.Genson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import daltetec.util.SafeMethods;

public class BoxMetadataUtils {
	private static final Logger LOG = Logger.getLogger(BoxMetadataUtils.class);

	/**
	 * Both timeouts are in milliseconds: 10 * 1000 = 10 s.
	 */
	private static final int TIMEOUT_CONNECT = 10 * 1000;
	private static final int TIMEOUT_READ = 10 * 1000;
	private static final Genson genson = new Genson();

	/**
	 * Codes 200 to 399 read the body stream and any other code reads the error stream. Either way
	 * the JSON body, if any, is read as a map and the reader is closed.
	 */
	private static Map<String, Object> parseResponse(HttpURLConnection con) throws IOException {
		Reader reader = null;
		try {
			if (200 <= con.getResponseCode() && con.getResponseCode() <= 399) {
				reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			} else {
				if (con.getErrorStream() == null) {
					return null;
				}
				reader = new BufferedReader(new InputStreamReader(con.getErrorStream(), "UTF-8"));
			}
			return genson.deserialize(reader, Map.class);
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex); // Should never happen: UTF-8 is a
											// builtin encoding
		} finally {
			SafeMethods.close(reader);
		}
	}

	/**
	 * Any read failure is swallowed, so logging never stops the caller. The response code stays
	 * readable from the connection afterwards.
	 */
	private static void logResponse(HttpURLConnection conn) {
		Map<String, Object> respObj = null;
		try {
			LOG.debug(String.format("Box Response Message: %s", conn.getResponseMessage()));
			respObj = parseResponse(conn);
		} catch (IOException e) {
		}
		if (respObj == null) {
			LOG.debug("Empty response");
		} else {
			final String resp = genson.serialize(respObj);
			LOG.debug(String.format("Box Response: %s", resp));
		}
	}

	/**
	 * Update metadata of specified fileId using a JSON patch (PUT)
	 * 
	 * @param fileId
	 *            Box file ID
	 * @param scope
	 *            Scope of template
	 * @param template
	 *            Name of template
	 * @param writeToken
	 *            Access token used for the request
	 * @param data
	 *            Metadata key-value pairs
	 */
	public static void updateFileMetadata(String fileId, String scope, String template, String writeToken,
			Map<String, ?> data)
			throws BoxRequestException {
		LOG.info("Trying to update metadata.");
		final String url = String.format(
				"https://api.box.com/2.0/files/%s/metadata/%s/%s", fileId,
				scope, template);

		LOG.debug(String.format("Performing PUT to %s", url));

		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url)
					.openConnection();
			con.setConnectTimeout(TIMEOUT_CONNECT);
			con.setDoOutput(true);
			con.setReadTimeout(TIMEOUT_READ);
			con.setRequestMethod("PUT");
			con.setRequestProperty("Content-Type",
					"application/json-patch+json; charset=utf-8");
			con.setRequestProperty("Authorization", "Bearer " + writeToken);
			con.connect();
		} catch (IOException e) {
			throw new BoxRequestException(url, "Failed setting up HTTP URL connection", e);
		}

		List<Map<String, ?>> list = new ArrayList<>();
		// Each entry becomes a JSON Patch "add" operation on "/" + key. Values must be non-null,
		// because toString() is called on each one.
		for (Map.Entry<String, ?> entry : data.entrySet()) {
			Map<String, Object> values = new HashMap<>();
			values.put("op", "add");
			values.put("path", "/" + entry.getKey());
			String valueStr = entry.getValue().toString();
			Object value = null;
			// Numbers are sent typed: "42" becomes 42, "3.5" becomes 3.5, "3000000000" overflows
			// int and becomes 3.0E9, and "abc" stays a string.
			try {
				value = Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {
				// this is fine, ignore
			}
			if (value == null) {
				try {
					value = Double.parseDouble(valueStr);
				} catch (NumberFormatException e) {
					// this is fine, ignore
				}
			}
			if (value == null) {
				value = valueStr;
			}
			values.put("value", value);
			list.add(values);
		}

		// The body must be written before the response is read, because reading the response sends
		// the request.
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
			genson.serialize(list, writer);
			writer.flush();
		} catch (IOException e) {
			throw new BoxRequestException(url, "Failed writing to output stream of HttpURLConnection", e);
		} finally {
			SafeMethods.close(writer);
		}

		logResponse(con);

		// Only 200 and 201 count as success. If the code cannot be read, a warning is logged and
		// a BoxRequestException is thrown.
		try {
			final int code = con.getResponseCode();
			if (code != 200 && code != 201) {
				throw new BoxRequestException(
						String.format(
								"Response code when updating metadata is %d instead of 200 or 201",
								code),
						code);
			}
		} catch (IOException e) {
			LOG.warn("Cannot retrieve response code");
			throw new BoxRequestException(url, "Cannot retrieve response code", e);
		}
	}

	/**
	 * Add metadata to specified fileId (POST). If the metadata already exists,
	 * updateFileMetadata() is used instead.
	 * 
	 * @param fileId
	 *            Box file ID
	 * @param scopeId
	 *            Scope of template. Can be 'global', 'enterprise', or
	 *            'enterpriseXXXX...' Leave empty or null to default to scope
	 *            'global' (if using templateId = 'properties') or 'enterprise'
	 *            (otherwise)
	 * @param templateId
	 *            Name of template. Leave null to default to 'properties'
	 * @param data
	 *            Metadata key-value pairs
	 */
	public static void addFileMetadata(String writeToken, String fileId, String scopeId, String templateId, Map<String, ?> data)
			throws BoxRequestException {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String
					.format("addFileMetadata: fileId = '%s', scopeId = '%s', templateId = '%s', data = '%s'", fileId,
							scopeId, templateId, data));
		}

		// Defaults: a null template gives "properties" with scope "global", and any other template
		// with a null or empty scope gives "enterprise". This check runs before the leading "/" is
		// stripped, so "/properties" gets "enterprise".
		String template = templateId != null ? templateId : "properties";
		String scope = "";
		if (scopeId == null || scopeId.isEmpty()) {
			scope = template.equals("properties") ? "global" : "enterprise";
		} else {
			scope = scopeId;
		}
		if (template.startsWith("/")) {
			template = template.substring(1);
		}

		final String url = String.format(
				"https://api.box.com/2.0/files/%s/metadata/%s/%s", fileId,
				scope, template);

		LOG.debug(String.format("Performing POST to %s", url));

		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_CONNECT);
			con.setDoOutput(true);
			con.setReadTimeout(TIMEOUT_READ);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			con.setRequestProperty("Authorization", "Bearer " + writeToken);
			con.connect();
		} catch (IOException e) {
			throw new BoxRequestException(url, "Failed setting up HTTP URL connection", e);
		}

		// Unlike the PUT, the map is sent as a plain JSON object rather than as patch operations.
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
			genson.serialize(data, writer);
			writer.flush();
		} catch (IOException e) {
			throw new BoxRequestException(url, "Failed writing to output stream of HttpURLConnection", e);
		} finally {
			SafeMethods.close(writer);
		}

		logResponse(con);

		int respCode = -1;
		try {
			respCode = con.getResponseCode();
		} catch (IOException ee) {
			LOG.warn("Cannot retrieve response code");
		}
		// A 409 means the template instance already exists on the file, so the same data is sent
		// again as a PUT with the resolved scope and template. Any code other than 200 or 201,
		// including an unreadable one, raises a BoxRequestException.
		if (respCode > -1 && respCode == 409) {
			// This is a conflict: the metadata already exists on the file. We
			// need to update instead.
			updateFileMetadata(fileId, scope, template, writeToken, data);
		} else if (respCode != 200 && respCode != 201) {
			throw new BoxRequestException(
					String.format("Response code when adding metadata is %d instead of 200 or 201", respCode),
					respCode);
		}
	}

	/**
	 * Always writes to the global "properties" template. Failures are logged and swallowed, so
	 * callers never see them.
	 */
	public static void addDownloadedMetadata(String writeToken, final String fileId, final String key, final String value) {
		try {
			final Map<String, String> data = new HashMap<>();
			data.put(key, value);
			addFileMetadata(writeToken, fileId, "global", "properties", data);
		} catch (BoxRequestException e) {
			LOG.error(String.format("Failed to add downloaded metadata for file %s", fileId));
		}
	}

	@SuppressWarnings("serial")
	public static class BoxRequestException extends Exception {
		public int responseCode = -1;
		public String url;
		public Object body;

		public BoxRequestException(String msg, int responseCode) {
			super(msg);
			this.responseCode = responseCode;
		}

		public BoxRequestException(String msg, Throwable e) {
			super(msg, e);
		}

		public BoxRequestException(String url, String msg, Throwable e) {
			super(msg, e);
			this.url = url;
		}

		public BoxRequestException(int code, String url, String msg, Throwable e) {
			this(url, msg, e);
			this.responseCode = code;
		}
	}
}
