package scanclient.gui.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.index.DbAction;
import scanclient.model.index.Field;

/**
 * Builds and executes the data source queries of database actions. The column labels of each
 * action's query are cached.
 */
public class QueryHelper {
	private static Logger log = Logger.getLogger(QueryHelper.class);

	private static WeakHashMap<DbAction, List<String>> cache;
	static {
		cache = new WeakHashMap<DbAction, List<String>>();
	}

	private final static String[] strings;
	static {
		String[] decoded = new String[6];
		int count = 0;
		count = decodeChunks("", 6, 148, decoded, count);
		count = decodeChunks("", 7, 97, decoded, count);
		strings = decoded;
	}

	/**
	 * Splits the data into chunks, each but the first preceded by its length, and unscrambles
	 * every chunk into the target array.
	 * 
	 * @return The next free index of the target array.
	 */
	private static int decodeChunks(String data, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			target[index++] = unscramble(data.substring(pos, pos + length), key);
			pos += length;
			if (pos >= data.length())
				return index;
			length = data.charAt(pos);
		}
	}

	private static String unscramble(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
		}
		return new String(chars).intern();
	}

	private static int mask(int position) {
		switch (position % 7) {
		case 0:
			return 14;
		case 1:
			return 61;
		case 2:
			return 71;
		case 3:
			return 229;
		case 4:
			return 59;
		case 5:
			return 235;
		default:
			return 234;
		}
	}

	/**
	 * Lookup the column labels for an action, and cache the result to avoid repeated executions.
	 * 
	 * @param action The action's Query string will be used.
	 * @return A list of column label strings.
	 */
	public static List<String> getColumnLabels(DbAction action) {
		List<String> langs;
		langs = cache.get(action);
		if (langs == null)
			langs = new ArrayList<String>();
		try {
			if (langs.size() == 0 && action.getDataSourceDef() != null) {
				langs = AppConfig.getServerConnection().getQueryColumnLabels(action.getDataSourceDef(), action.getQuery());
				cache.put(action, langs);
			}

		} catch (Exception ex) {
			String mi = strings[1];
			log.error(mi, ex);
		}
		return langs;

	}

	/**
	 * Assemble the column list from the database action's match column and the columns of its
	 * autofill fields. The action's label list is replaced by these columns.
	 * 
	 * @param action The DB action to build the column list for.
	 * @return A comma separated string of the column names.
	 */
	public static String buildColumnList(DbAction action) {
		List<String> lbls = getColumnLabels(action);
		String s = "";
		lbls.clear();

		// We ensure that there are no duplicate column names.
		// The master column is added, as it is absent from the autofill map.
		lbls.add(action.getMatchColumn());
		Iterator<Field> it = action.getFieldsAutoFill().keySet().iterator();
		while (it.hasNext()) {
			Field f = it.next();
			String lbl = action.getFieldsAutoFill().get(f);
			if (!lbls.contains(lbl))
				lbls.add(lbl);
		}

		for (String l : lbls) {
			s += (l + ',');
		}

		// remove the trailing comma
		return s.substring(0, s.length() - 1);
	}

	/**
	 * Query the datastore of the action for the rows whose match column equals the given value.
	 * 
	 * @param action The DB action that defines data source, table and columns.
	 * @param matchValue The candidate that acts as the filter property.
	 * @param matchSqlType The SQL type of the match value.
	 * @return The result rows without the first row.
	 */
	public static List<List> queryByMatchValue(DbAction action, Object matchValue, int matchSqlType)
			throws Exception {
		String s1 = strings[4];
		String s2 = strings[0];
		String s3 = strings[3];
		String s4 = strings[2];
		String s5 = strings[5];
		String query = s1 + buildColumnList(action) + s2 + action.getTableName() + s3
				+ action.getMatchColumn() + s5;

		Map<String, Object> queryParams = new HashMap<String, Object>();
		Map<String, Integer> types = new HashMap<String, Integer>();
		queryParams.put(s4, matchValue);
		types.put(s4, matchSqlType);

		List<List> matchingLabels = AppConfig.getServerConnection().executeQueries(action.getDataSourceDef(), query,
				queryParams, types);

		if (matchingLabels.size() > 0)
			// Hiding query names in first row.
			matchingLabels.remove(0);
		return matchingLabels;
	}

	/**
	 * Query the data repository with the action's query and the given parameters. The first row
	 * is cached as the action's labels and removed from the result.
	 */
	public static List<List> queryWithParams(DbAction action, Map<String, Object> queryParams,
			Map<String, Integer> queryParamTypes) throws Exception {

		List<List> matchingLabels = AppConfig.getServerConnection().executeQueries(action.getDataSourceDef(),
				action.getQuery(), queryParams, queryParamTypes);

		if (matchingLabels.size() > 0) {
			// labels are in the first row.
			List<String> lb = (List<String>) matchingLabels.get(0);
			cache.put(action, lb);
			matchingLabels.remove(0);
		}
		return matchingLabels;
	}

}
