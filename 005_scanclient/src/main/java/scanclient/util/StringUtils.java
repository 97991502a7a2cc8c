package scanclient.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * String helpers. Where a delimiter is given as "" (or null), the default delimiter "," is used.
 */
public class StringUtils {

    public static final String DEFAULT_DELIMITER = ",";

    private static String delim(String delimiter) {
        return (delimiter == null || delimiter.isEmpty()) ? DEFAULT_DELIMITER : delimiter;
    }

    public static boolean nullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Joins the string values of the items; a null collection gives "".
     */
    public static String listToString(String delimiter, Collection<?> items) {
        if (items == null) {
            return "";
        }
        final String d = delim(delimiter);
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : items) {
            if (!first) {
                sb.append(d);
            }
            first = false;
            sb.append(o);
        }
        return sb.toString();
    }

    public static String arrayToString(String delimiter, Object... items) {
        return items == null ? "" : listToString(delimiter, Arrays.asList(items));
    }

    public static String intArrayToString(String delimiter, int[] items) {
        List<Integer> l = new ArrayList<Integer>();
        if (items != null) {
            for (int i : items) {
                l.add(i);
            }
        }
        return listToString(delimiter, l);
    }

    public static String longArrayToString(String delimiter, long[] items) {
        List<Long> l = new ArrayList<Long>();
        if (items != null) {
            for (long i : items) {
                l.add(i);
            }
        }
        return listToString(delimiter, l);
    }

    public static String groupsToString(String delimiter, Collection<?> groups) {
        return listToString(delimiter, groups);
    }

    /**
     * Splits at the delimiter, a regular expression; the parts are trimmed. A null or empty
     * string gives an empty list.
     */
    public static List<String> splitString(String delimiter, String s) {
        List<String> result = new ArrayList<String>();
        if (nullOrEmpty(s)) {
            return result;
        }
        for (String part : s.split(delim(delimiter))) {
            result.add(part.trim());
        }
        return result;
    }

    /**
     * Each value is enclosed in encloseStart/encloseEnd and, when it holds the delimiter, in the
     * text qualifier; the values are joined with the delimiter.
     */
    public static String stringifyArray(Object[] values, String encloseStart, String encloseEnd, String delimiter,
            String textQualifier) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            String v = values[i] == null ? "" : values[i].toString();
            if (!nullOrEmpty(textQualifier) && !nullOrEmpty(delimiter) && v.contains(delimiter)) {
                v = textQualifier + v + textQualifier;
            }
            sb.append(nullToEmpty(encloseStart)).append(v).append(nullToEmpty(encloseEnd));
        }
        return sb.toString();
    }

    /**
     * Removes the first pair of quotes (starts[i] at the start and ends[i] at the end) that
     * encloses s.
     */
    public static String unquote(String s, String[] starts, String[] ends) {
        if (s == null) {
            return null;
        }
        for (int i = 0; i < starts.length && i < ends.length; i++) {
            if (s.length() >= starts[i].length() + ends[i].length() && s.startsWith(starts[i]) && s.endsWith(ends[i])) {
                return s.substring(starts[i].length(), s.length() - ends[i].length());
            }
        }
        return s;
    }

    public static String capitalizeFirstLetter(String s) {
        if (nullOrEmpty(s)) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Cuts s to at most maxLength characters, the last three being "...".
     */
    public static String ellipsize(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * Sets every null String field of the object (its own and inherited ones) to "".
     */
    public static <T> T replaceNullWithEmptyStrings(T obj) {
        if (obj == null) {
            return null;
        }
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        if (f.get(obj) == null) {
                            f.set(obj, "");
                        }
                    } catch (Exception e) {
                        // a field that can't be reached stays as it is
                    }
                }
            }
        }
        return obj;
    }
}
