package daltetec.scripting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Conversions between JavaScript (Rhino) values and Java values.
 */
public class ScriptUtils {

    public static boolean isUndefined(Object js) {
        return js instanceof Undefined || js == Scriptable.NOT_FOUND;
    }

    public static boolean isNull(Object js) {
        return js == null;
    }

    public static boolean isNaN(Object js) {
        return js instanceof Number && Double.isNaN(((Number) js).doubleValue());
    }

    public static boolean isNullOrNaNOrUndefined(Object js) {
        return isNull(js) || isNaN(js) || isUndefined(js);
    }

    /**
     * The Java value of a JavaScript value: wrapped Java objects unwrapped, arrays as lists,
     * objects as maps, strings as String; undefined as null.
     */
    public static Object jsToJava(Object js) {
        if (isNull(js) || isUndefined(js)) {
            return null;
        }
        if (js instanceof Wrapper) {
            return ((Wrapper) js).unwrap();
        }
        if (js instanceof NativeArray) {
            NativeArray a = (NativeArray) js;
            List<Object> l = new ArrayList<Object>();
            for (int i = 0; i < a.getLength(); i++) {
                l.add(jsToJava(a.get(i, a)));
            }
            return l;
        }
        if (js instanceof NativeObject) {
            NativeObject o = (NativeObject) js;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Object id : o.getIds()) {
                m.put(String.valueOf(id), jsToJava(id instanceof Integer
                        ? o.get(((Integer) id).intValue(), o) : o.get(String.valueOf(id), o)));
            }
            return m;
        }
        if (js instanceof CharSequence) {
            return js.toString();
        }
        return js;
    }

    public static Object javaToJS(Object java, Scriptable scope) {
        return Context.javaToJS(java, scope);
    }

    /** The value as a boolean; null, undefined and NaN give the default. */
    public static boolean jsToJavaBoolean(Object js, boolean defaultValue) {
        if (isNullOrNaNOrUndefined(js)) {
            return defaultValue;
        }
        Object j = jsToJava(js);
        return j instanceof Boolean ? (Boolean) j : Context.toBoolean(js);
    }

    /** The value as a string; null and undefined give the default. */
    public static String jsToJavaString(Object js, String defaultValue) {
        if (isNull(js) || isUndefined(js)) {
            return defaultValue;
        }
        Object j = jsToJava(js);
        if (j instanceof Number && ((Number) j).doubleValue() == Math.rint(((Number) j).doubleValue())
                && !Double.isInfinite(((Number) j).doubleValue())) {
            return String.valueOf(((Number) j).longValue());
        }
        return j instanceof String ? (String) j : Context.toString(js);
    }

    /** The property of a JavaScript object as a string, null when it has none. */
    public static String extractJsPropertyAsJavaString(Object jsObj, String property) {
        if (!(jsObj instanceof Scriptable)) {
            return null;
        }
        Object v = ScriptableObject.getProperty((Scriptable) jsObj, property);
        return jsToJavaString(v, null);
    }
}
