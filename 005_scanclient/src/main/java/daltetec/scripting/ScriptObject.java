package daltetec.scripting;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * Script object encapsulating JavaScript objects.
 *
 */
public class ScriptObject {
    /**
     * Wraps Java null. It is not scriptable, so the property and function accessors throw on it.
     * Callers test for it by identity.
     */
    public static final ScriptObject NullScriptObject = new ScriptObject(null);

    private Scriptable scriptable = null;
    private Object jsObj = null;
    /**
     * Set only when the object is a NativeArray, which is also Scriptable. So a non-null array
     * implies a non-null scriptable.
     */
    private NativeArray array = null;

    /**
     * Create a ScriptObject encapsulating the given JS object.
     *
     * @param jsObj The JS object to encapsulate.
     */
    ScriptObject(final Object jsObj) {
        this.jsObj = jsObj;
        // Non-Scriptable values keep only jsObj, so they pass the number and Java checks but fail
        // the scriptable ones.
        if (jsObj instanceof Scriptable) {
            this.scriptable = (Scriptable) jsObj;
            if (jsObj instanceof NativeArray) {
                this.array = (NativeArray) jsObj;
            }
        }
    }

    /**
     * Get the encapsulated JS object.
     *
     * @return The encapsulated JS object.
     */
    public Object getJsObject() {
        return jsObj;
    }

    // Scriptable objects

    /**
     * Flag telling whether this object is scriptable or not.
     *
     * @return <code>true</code> if this object is scriptable; <code>false</code> otherwise.
     */
    public boolean isScriptable() {
        return (scriptable != null);
    }

    // Assert this object is scriptable.
    private void assertIsScriptable() {
        if (!isScriptable()) {
            throw new RuntimeException("ScriptObject does not wrap a js scriptable");
        }
    }

    /**
     * Get all the property IDs defined for this object.
     *
     * @return Array with all the property IDs defined in this object.
     */
    public Object[] getPropertyNames() {
        assertIsScriptable();
        return scriptable.getIds();
    }

    /**
     * Check whether a property with the given name is defined in this object.
     *
     * @param name Property name to check.
     * @return <code>true</code> if a property with the specified name is defined; <code>false</code> otherwise.
     */
    public boolean hasNamedProperty(final String name) {
        assertIsScriptable();
        return scriptable.has(name, scriptable);
    }

    /**
     * Get a property with the given name.
     *
     * @param name Property name to get.
     * @return A script object wrapping the property if set or {@link #NullScriptObject} if no properties found with the specified name.
     */
    public ScriptObject getNamedProperty(final String name) {
        assertIsScriptable();
        // A property whose value is JS null or undefined still gets a new wrapper, not
        // NullScriptObject.
        return scriptable.has(name, scriptable) ? new ScriptObject(scriptable.get(name, scriptable)) : NullScriptObject;
    }

    /**
     * Check whether a property with the given index is defined in this object.
     *
     * @param index Property index to check.
     * @return <code>true</code> if a property with the specified index is defined; <code>false</code> otherwise.
     */
    public boolean hasIndexedProperty(final int index) {
        assertIsScriptable();
        return scriptable.has(index, scriptable);
    }

    /**
     * Get a property with the given index.
     *
     * @param index Property index to get.
     * @return A script object wrapping the property if set or {@link #NullScriptObject} if no properties found with the specified index.
     */
    public ScriptObject getIndexedProperty(final int index) {
        assertIsScriptable();
        return scriptable.has(index, scriptable) ? new ScriptObject(scriptable.get(index, scriptable)) : NullScriptObject;
    }

    /**
     * Check whether this object is a JS function or not.
     *
     * @return <code>true</code> if this object is a JS function; <code>false</code> otherwise.
     */
    public boolean isFunction() {
        assertIsScriptable();
        // Throws instead of returning false when the wrapped value is not scriptable.
        return (scriptable instanceof Function);
    }

    // Number conversion

    /**
     * Check whether this object is a number or not.
     *
     * @return <code>true</code> if this object is a number; <code>false</code> otherwise.
     */
    public boolean isNumber() {
        // True only for Java Number instances. A numeric string is false here, even though asInt
        // and asDouble convert it.
        return (jsObj instanceof Number);
    }

    /**
     * Convert this object to int.
     *
     * @return This object as int value.
     * @throws RhinoException If the exception occurs during the conversion.
     */
    public int asInt() {
        // ECMAScript ToInt32 truncates and wraps modulo 2^32. Examples: 2.7 gives 2, 4294967297
        // gives 1, NaN gives 0.
        return ScriptRuntime.toInt32(jsObj);
    }

    /**
     * Convert this object to long.
     *
     * @return This object as long value.
     * @throws RhinoException If the exception occurs during the conversion.
     */
    public long asLong() {
        // Rounds half up instead of truncating or wrapping. Examples: 2.7 gives 3, -2.5 gives -2,
        // NaN gives 0. Values beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
        return Math.round(ScriptRuntime.toNumber(jsObj));
    }

    /**
     * Convert this object to double.
     *
     * @return This object as double value.
     * @throws RhinoException If the exception occurs during the conversion.
     */
    public double asDouble() {
        // Follows ECMAScript ToNumber, so null gives 0 and undefined gives NaN. NullScriptObject
        // therefore yields 0.
        return ScriptRuntime.toNumber(jsObj);
    }

    // Java to JavaScript conversion

    /**
     * Check if this object is a Java object or not.
     *
     * @return <code>true</code> if this object is a Java object; <code>false</code> otherwise.
     */
    public boolean isJavaObject() {
        // Anything not scriptable counts as Java, including NullScriptObject, boxed numbers and
        // strings.
        return !isScriptable() || (scriptable instanceof NativeJavaObject);
    }

    /**
     * Convert this object to Java object.
     *
     * @return This object as Java object.
     * @throws RhinoException If the exception occurs during the conversion.
     */
    public Object asJavaObject() {
        return ScriptUtils.jsToJava(jsObj);
    }

    // Other object conversions

    /**
     * Convert this object to boolean.
     *
     * @return This object as boolean.
     * @throws RhinoException If the exception occurs during the conversion.
     */
    public boolean asBoolean() {
        // Follows ECMAScript ToBoolean: 0, NaN, "", null and undefined are false.
        return ScriptRuntime.toBoolean(jsObj);
    }

    /**
     * Convert this object to string.
     *
     * @return This object as string.
     * @throws RhinoException If the exception occurs during the conversion.
     */
    public String asString() {
        return ScriptUtils.jsToJavaString(jsObj, null);
    }

    // is / is not utils

    /**
     * Check whether this object is a JS null or not.
     *
     * @return <code>true</code> if this object is a JS null; <code>false</code> otherwise.
     */
    public boolean isNull() {
        return ScriptUtils.isNull(jsObj);
    }

    /**
     * Check whether this object is JS NaN or not.
     *
     * @return <code>true</code> if this object is JS NaN; <code>false</code> otherwise.
     */
    public boolean isNaN() {
        return ScriptUtils.isNaN(jsObj);
    }

    /**
     * Check whether this object is a JS undefined or not.
     *
     * @return <code>true</code> if this object is a JS undefined; <code>false</code> otherwise.
     */
    public boolean isUndefined() {
        return ScriptUtils.isUndefined(jsObj);
    }

    /**
     * Check whether this object is a JS null, JS NaN or JS undefined or not.
     *
     * @return <code>true</code> if this object is a JS null, JS NaN or JS undefined; <code>false</code> otherwise.
     */
    public boolean isNullOrNaNOrUndefined() {
        return ScriptUtils.isNullOrNaNOrUndefined(jsObj);
    }

    // JavaScript Arrays

    /**
     * Check whether this object is a JS array or not.
     *
     * @return <code>true</code> if this object is a JS array; <code>false</code> otherwise.
     */
    public boolean isJsArray() {
        return (array != null);
    }

    private void assertIsJsArray() {
        if (!isJsArray()) {
            throw new RuntimeException("ScriptObject is NOT wrapping a JS array");
        }
    }

    /**
     * Get the length of this JS array.
     *
     * @return Length of this JS array.
     */
    public int getJsArrayLength() {
        assertIsJsArray();
        return array.size();
    }

    /**
     * Get the element at the specified index of this JS array.
     *
     * @param i Index to get.
     * @return The element at the specified index of this JS array wrapped in a ScriptObject.
     */
    public ScriptObject getJsArrayElementAt(final int i) {
        assertIsJsArray();
        // Always returns a new wrapper, never NullScriptObject, unlike getIndexedProperty.
        return new ScriptObject(array.get(i));
    }

    // JavaScript Maps

    /**
     * Check whether this object is a JS map or not.
     *
     * @return <code>true</code> if this object is a JS map; <code>false</code> otherwise.
     */
    public boolean isJsMap() {
        return (jsObj instanceof NativeObject);
    }

    private void assertIsJsMap() {
        if (!isJsMap()) {
            throw new RuntimeException("ScriptObject is NOT wrapping a JS map");
        }
    }

    /**
     * Convert this JS object to a Java map.
     *
     * @return This JS map object as Java map.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<ScriptObject, ScriptObject> asMap() {
        assertIsJsMap();
        // A fresh map is built on each call, so changing it does not affect the JS object.
        Map<ScriptObject, ScriptObject> map = new HashMap<ScriptObject, ScriptObject>();
        for (Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>) (Set) ((NativeObject) jsObj).entrySet()) {
            // Keys are new wrappers, and ScriptObject keeps identity equality. So a lookup with
            // another wrapper never matches; iterate over the entries instead.
            map.put(new ScriptObject(entry.getKey()), new ScriptObject(entry.getValue()));
        }
        return map;
    }
}
