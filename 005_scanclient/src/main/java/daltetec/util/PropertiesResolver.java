package daltetec.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves references to other properties. For example, if we have a Properties object like this:
 * <pre>
 * key1 = value1
 * key2 = ${key1}.xxx
 * </pre>
 *
 * then {@link #resolve()} will expand it to
 *
 * <pre>
 * key1 = value1
 * key2 = value1.xxx
 * </pre>
 */
public class PropertiesResolver {

	/**
	 * Reference names may contain word characters, hyphens and dots, as in ${db.host-name}; other
	 * forms stay literal text.
	 */
	private static final Pattern PROPERTY_REF_REGEX = Pattern.compile("\\$\\{([\\w\\-.]+)\\}");

	private final Properties props;

	private final List<String> unresolved = new ArrayList<String>();

	private final Set<String> resolving = new HashSet<String>();

	public PropertiesResolver() {
		this(new Properties());
	}

	public PropertiesResolver(Properties props) {
		this.props = props;
	}

	public void loadFromUrl(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		// Caching is off so a reload reads the current content. Loaded keys overwrite existing
		// ones with the same name.
		conn.setUseCaches(false);
		conn.connect();
		InputStream is = conn.getInputStream();
		try {
			props.load(is);
		} finally {
			is.close();
		}
	}

	public void loadFromFile(File config) throws IOException {
		loadFromUrl(new URL("file:" + config.getAbsolutePath()));
	}

	/**
	 * Resolves as many references as possible.
	 *
	 * @return true if all expressions were resolved, false otherwise.
	 */
	public boolean resolve() {
		// Each name starts as unresolved and is removed once all its references resolve. Resolved
		// values are written back, so later lookups see them. For example, key3=${missing} stays
		// raw and listed, and resolve returns false.
		unresolved.clear();
		unresolved.addAll(props.stringPropertyNames());
		ListIterator<String> iterator = unresolved.listIterator();
		while (iterator.hasNext()) {
			String propName = iterator.next();
			String value = props.getProperty(propName);
			String resolved = resolveProperty(propName);
			if (resolved == null) {
				continue;
			}
			if (!resolved.equals(value)) {
				props.setProperty(propName, resolved);
			}
			iterator.remove();
		}
		return unresolved.isEmpty();
	}

	/**
	 * Resolves all property references from a given value recursively.
	 *
	 * @return the resolved value or {@code null} if it can't be resolved.
	 */
	private String resolveProperty(String expr) {
		String rawValue = props.getProperty(expr);
		if (rawValue == null) {
			return null;
		}

		// One missing reference, even a nested one, makes the whole value unresolvable and leaves
		// it unchanged.
		Matcher matcher = PROPERTY_REF_REGEX.matcher(rawValue);
		if (!matcher.find()) {
			return rawValue;
		}

		StringBuffer sb = new StringBuffer();
		resolving.add(expr);
		do {
			String refKey = matcher.group(1);
			String refValue = resolving.contains(refKey) ? null : resolveProperty(refKey);
			if (refValue == null) {
				resolving.remove(expr);
				return null;
			}
			// quoteReplacement keeps "$" and "\" in referenced values literal instead of treating
			// them as group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(refValue));
		} while (matcher.find());
		resolving.remove(expr);
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Returns the live list, which the next resolve call clears and refills.
	 */
	public List<String> getUnresolved() {
		return unresolved;
	}

	public Properties getProperties() {
		return props;
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

}
