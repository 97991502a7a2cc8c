/*
 * Resource bundle that answers JIDE string lookups from the application translator and falls back
 * to a properties file named after the concrete class. handleGetObject derives the section
 * "Jide.<prefix>" from the key and asks GuiConfig. It reads the lazily loaded defaults only when
 * the translator returns Translator.NOT_FOUND.
 */
package daltetec.gui.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import scanclient.util.translate.Translator;

import daltetec.gui.GuiConfig;

public class JideResourceBundleDelegate extends ResourceBundle {

	Logger logger = Logger.getLogger(JideResourceBundleDelegate.class);
	Properties defaultProps = null;

	protected Properties getDefaultProperties() {
		// A failed load returns null, so the load is retried on the next lookup.
		if (defaultProps == null) {
			defaultProps = loadDefaultProperties();
		}
		return defaultProps;
	}

	protected Properties loadDefaultProperties() {
		String path = getClass().getName();
		try {
			// For a class named a.b.Grid_it, the path becomes /a/b/Grid.properties, which is read
			// as UTF-8.
			if (path.indexOf("_") > 0) {
				path = path.substring(0, path.indexOf("_"));
			}
			path = "/" + path.replace('.', '/') + ".properties";
			try (InputStream is = getClass().getResourceAsStream(path);
					InputStreamReader reader = new InputStreamReader(is, "UTF-8")) {
				Properties props = new Properties();
				props.load(reader);
				logger.info("Loaded resources from: " + path);
				return props;
			}
		}
		catch (Exception e) {
			logger.error("failed to load resources for class " + path + ": " + e);
			return null;
		}
	}

	/**
	 * Returns null when the key is absent or the defaults could not be loaded.
	 */
	protected String getDefaultValue(String key) {
		try {
			return getDefaultProperties().getProperty(key);
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	protected Object handleGetObject(String key) {
		String section = getSectionName(key);
		String value = GuiConfig.getTransMsg(key, section);

		if (value.equals(Translator.NOT_FOUND)) {
			value = getDefaultValue(key);
		}

		return value;
	}

	@Override
	public Enumeration<String> getKeys() {
		// No keys are listed, so values are reachable only through handleGetObject with a known
		// key.
		return Collections.enumeration(Collections.<String>emptyList());
	}

	/**
	 * La sezione è "Jide." seguito dal prefisso della key fino al primo punto.
	 */
	protected String getSectionName(String key) {
		// Example: "Grid.sort" gives the section "Jide.Grid"; a key without a dot makes substring
		// throw.
		return "Jide." + key.substring(0, key.indexOf('.'));
	}

}
