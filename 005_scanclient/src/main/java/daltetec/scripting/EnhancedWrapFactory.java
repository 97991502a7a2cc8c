/*
 * Decides how Java values appear inside scripts. Dates can become native JS Date objects, and
 * strings, numbers and booleans pass through unchanged. A Character becomes a one-letter string,
 * maps and lists get script wrappers, and anything else uses Rhino's default wrapping.
 */
package daltetec.scripting;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

import scanclient.comm.ConfigConst;
import scanclient.model.WNode;

public class EnhancedWrapFactory extends WrapFactory {
	/**
	 * If true, java.util.Date values are wrapped as native Date objects. If
	 * false, then they are wrapped by Rhino's default java wrapper.
	 */
	public static boolean JS_USE_NATIVE_DATES = true;
	static {
		// Read once at class load; a missing setting counts as true, and any value other than
		// "true" (ignoring case) turns native dates off.
		JS_USE_NATIVE_DATES = Boolean.parseBoolean(
				ConfigConst.getProperty("js_use_native_dates", "true"));
	}

	public EnhancedWrapFactory() {
		super();
		setJavaPrimitiveWrap(true);
	}

	@Override
	public Object wrap(Context cx, Scriptable scope, Object obj,
			Class<?> staticType) {
		if (JS_USE_NATIVE_DATES && obj instanceof Date) {
			long time = ((Date) obj).getTime();
			// The Date constructor gets epoch milliseconds, so a Java date with time 0 becomes the
			// JS date for the epoch.
			return cx.newObject(scope, "Date", new Object[] { new Double(time) });
		} else if ((obj instanceof String) || (obj instanceof Number)
				|| (obj instanceof Boolean)) {
			return obj;
		} else if (obj instanceof Character) {
			char[] a = new char[1];
			a[0] = ((Character) obj).charValue();
			return new String(a);
		} else {
			return super.wrap(cx, scope, obj, staticType);
		}
	}

	public Scriptable wrapAsJavaObject(Context cx, Scriptable scope,
			Object javaObject, Class staticType) {
		// A null Java value stays null rather than becoming a wrapper.
		if (javaObject == null) {
			return null;
		} else if (javaObject instanceof Map) {
			ScriptableMap m = new ScriptableMap(scope, (Map) javaObject);
			// Node property maps show string values and lowercase keys to scripts.
			if (javaObject instanceof WNode.NodeProperties) {
				m.setValuesAsStrings(true);
				m.setLowerCaseKeys(true);
			}
			return m;
		} else if (javaObject instanceof List) {
			return new ScriptableList(scope, (List) javaObject);
		}
		return new NativeJavaObject(scope, javaObject, staticType);
	}
}
