/*
 * Wraps a java.util.prefs.Preferences node so that every read and write first passes its key
 * through getHashedKey, which replaces keys longer than 80 characters (the Preferences key-length
 * limit) with an MD5 checksum string. A put and a later get with the same key text therefore reach
 * the same entry. The put methods catch any exception, log it and return false instead of
 * throwing, while the get methods, flush and clear let exceptions reach the caller.
 */
package daltetec.gui.utils;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

import scanclient.util.MD5Checksum;

/**
 * Enhancements and safety checks for java.util.Preference class
 * 
 */
public class PreferencesEx {
	private static final Logger logger = Logger.getLogger(PreferencesEx.class);

	/**
	 * The wrapped node that every method delegates to after the key has been mapped.
	 */
	protected Preferences pref;

	public PreferencesEx(Preferences p) {
		pref = p;
	}

	/**
	 * Maybe replace too long strings by hashed values. Algorithm here is
	 * heuristic-based.
	 * 
	 * @param key
	 *            original key
	 * @return hashed key if key is too long, else original key
	 */
	private static String getHashedKey(String key) {

		// quick validity check: keys longer than 80 characters are replaced
		// by their hash

		if (key.length() > 80) {
			// The same long key always yields the same hash, so lookups stay consistent, and a key
			// of exactly 80 characters is kept unchanged.
			String hash = MD5Checksum.getMD5ChecksumStringUTF8(key);
			if (logger.isDebugEnabled())
				logger.debug(String.format(
						"key=%s too long, will use hash=%s", key, hash));
			key = hash;
		}
		return key;
	}

	public boolean put(String key, String value) {
		try {
			// Hashing happens inside the try, so a failure there also ends in false, and the error
			// log then shows the original key rather than the hash.
			key = getHashedKey(key);
			pref.put(key, value);
			if (logger.isTraceEnabled())
				logger.trace(String.format(
						"Saved user preference key=%s, value=%s", key, value));
			return true;
		} catch (Exception e) {
			logger.error(String.format(
					"Error saving user preference key=%s, value=%s: %s", key,
					value, e));
		}
		return false;
	}

	public boolean putInt(String key, int value) {
		try {
			key = getHashedKey(key);
			pref.putInt(key, value);
			if (logger.isDebugEnabled())
				logger.debug(String.format(
						"Saved int user preference key=%s, value=%d", key,
						value));
			return true;
		} catch (Exception e) {
			logger.error(String.format(
					"Error saving int user preference key=%s, value=%d: %s",
					key, value, e));
		}
		return false;
	}

	public boolean putBoolean(String key, boolean value) {
		try {
			key = getHashedKey(key);
			pref.putBoolean(key, value);
			if (logger.isDebugEnabled())
				logger.debug(String.format(
						"Saved boolean user preference key=%s, value=%s", key,
						value));
			return true;
		} catch (Exception e) {
			logger.error(String
					.format("Error saving boolean user preference key=%s, value=%s: %s",
							key, value, e));
		}
		return false;
	}

	public boolean putFloat(String key, float value) {
		try {
			key = getHashedKey(key);
			pref.putFloat(key, value);
			if (logger.isDebugEnabled())
				logger.debug(String.format(
						"Saved float user preference key=%s, value=%f", key,
						value));
			return true;
		} catch (Exception e) {
			logger.error(String
					.format("Error saving float user preference key=%s, value=%f: %s",
							key, value, e));
		}
		return false;
	}

	public boolean putDouble(String key, double value) {
		try {
			key = getHashedKey(key);
			pref.putDouble(key, value);
			if (logger.isDebugEnabled())
				logger.debug(String.format(
						"Saved double user preference key=%s, value=%f", key,
						value));
			return true;
		} catch (Exception e) {
			logger.error(String
					.format("Error saving double user preference key=%s, value=%f: %s",
							key, value, e));
		}
		return false;
	}

	public String get(String key, String def) {
		key = getHashedKey(key);
		// There is no try here, so exceptions propagate, and def is returned when no entry exists
		// under the mapped key.
		return pref.get(key, def);
	}

	public int getInt(String key, int def) {
		key = getHashedKey(key);
		return pref.getInt(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		key = getHashedKey(key);
		return pref.getBoolean(key, def);
	}

	public float getFloat(String key, float def) {
		key = getHashedKey(key);
		return pref.getFloat(key, def);
	}

	public double getDouble(String key, double def) {
		key = getHashedKey(key);
		return pref.getDouble(key, def);
	}

	public void flush() throws BackingStoreException {
		// Writes pending changes to the backing store, and a BackingStoreException reaches the
		// caller.
		pref.flush();
	}

	public void clear() throws BackingStoreException {
		// Removes every key in this node, whether it was stored hashed or plain.
		pref.clear();
	}

}
