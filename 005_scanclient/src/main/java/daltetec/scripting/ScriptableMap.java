/*
 * Exposes a Java map to Rhino scripts as an object whose properties read, write and delete entries
 * of that same map. Every access first resolves the property name through key(), so the
 * lowerCaseKeys flag decides which entry a name reaches. Values go out through javaToJS and come
 * in through jsToJava, and with valuesAsStrings each non-null value is stored in its string form.
 * Both flags are read on each call, so setting them later changes the following accesses only.
 */
package daltetec.scripting;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A Java map seen by scripts as an object: its keys are the properties. Optionally the keys are
 * taken in lower case, and values are stored as strings.
 */
public class ScriptableMap extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    private final Map<Object, Object> map;
    private boolean valuesAsStrings;
    private boolean lowerCaseKeys;

    @SuppressWarnings("unchecked")
    public ScriptableMap(Scriptable scope, Map<?, ?> map) {
        this.map = (Map<Object, Object>) map;
        setParentScope(scope);
        setPrototype(ScriptableObject.getObjectPrototype(scope));
    }

    public void setValuesAsStrings(boolean valuesAsStrings) {
        this.valuesAsStrings = valuesAsStrings;
    }

    public void setLowerCaseKeys(boolean lowerCaseKeys) {
        this.lowerCaseKeys = lowerCaseKeys;
    }

    /**
     * With lowerCaseKeys this scans every key: when "Name" is present, "NAME" and "name" both
     * reach "Name"; with no match, "NAME" becomes "name", so new keys are stored lower-cased.
     */
    private Object key(String name) {
        if (!lowerCaseKeys) {
            return name;
        }
        for (Object k : map.keySet()) {
            if (k != null && k.toString().equalsIgnoreCase(name)) {
                return k;
            }
        }
        return name.toLowerCase();
    }

    @Override
    public String getClassName() {
        return "JavaMap";
    }

    @Override
    public Object get(String name, Scriptable start) {
        Object k = key(name);
        if (map.containsKey(k)) {
            Object v = map.get(k);
            return v == null ? null : Context.javaToJS(v, getParentScope());
        }
        // Names that are not keys fall back to the object's own properties and its prototype, such
        // as toString.
        return super.get(name, start);
    }

    @Override
    public boolean has(String name, Scriptable start) {
        return map.containsKey(key(name)) || super.has(name, start);
    }

    @Override
    public void put(String name, Scriptable start, Object value) {
        Object v = ScriptUtils.jsToJava(value);
        // With valuesAsStrings a script number 3 is stored as "3" through jsToJavaString, while
        // null stays null.
        map.put(key(name), valuesAsStrings && v != null ? ScriptUtils.jsToJavaString(value, null) : v);
    }

    @Override
    public void delete(String name) {
        map.remove(key(name));
    }

    @Override
    public Object[] getIds() {
        // Keys are turned into strings, so a non-string key is listed by its String.valueOf form.
        return map.keySet().stream().map(String::valueOf).toArray();
    }
}
