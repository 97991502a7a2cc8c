/*
 * Wraps a Java object for scripts and adds string properties from a map whose keys can be dotted
 * paths. A name the Java object lacks is looked up in the map. A name that only prefixes dotted
 * keys returns an intermediate object, so a script can walk a path such as a.b step by step.
 */
package daltetec.scripting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.UniqueTag;

import daltetec.util.MapDataEvent;
import daltetec.util.MapDataListener;
import daltetec.util.ObservableHashMap;

public class NativeJavaObjectWithDynaProps extends NativeJavaObject {
	private Map<String, String> props = Collections.emptyMap();
	/**
	 * Remembers whether any key starts with a given prefix. The entries are cleared when the map
	 * reports puts or removals.
	 */
	private Map<String, Boolean> propCache = new HashMap<String, Boolean>();
	
	public NativeJavaObjectWithDynaProps(Scriptable scope, Object javaObject, Class<?> staticType, Map<String, String> props) {
		super(scope, javaObject, staticType);
		this.props = props;
		// Only an ObservableHashMap reports puts and removals. With other maps, cached answers last
		// as long as the wrapper.
		if (props instanceof ObservableHashMap) {
			((ObservableHashMap)props).addMapDataListener(new MapDataListener() {
				@Override
				public void itemsPut(MapDataEvent ev) {
					propCache.clear();
				}
				@Override
				public void itemsRemoved(MapDataEvent ev) {
					propCache.clear();
				}
			});
		}
	}
	
	/**
	 * Scans the keys at most once per prefix until the cache is cleared, and remembers misses as
	 * well as hits.
	 */
	private boolean hasPropThatStartsWith(String prefix) {
		Boolean exists = propCache.get(prefix);
		if (exists != null) {
			return exists;
		}
		exists = false;
		for (String p: props.keySet()) {
			if (p.startsWith(prefix)) {
				exists = true;
				break;
			}
		}
		propCache.put(prefix, exists);
		return exists;
	}
	
	/**
	 * Checks an exact key first, then whether the name starts a dotted key. For example, with the
	 * key "scan.dpi", "scan" returns a PropPart and its "dpi" reads the map entry. NOT_FOUND makes
	 * Rhino treat the name as undefined.
	 */
	Object _get(String name) {
		if (props.containsKey(name)) {
			return props.get(name);
		} else if (hasPropThatStartsWith(name + ".")) {
			return new PropPart(name);
		} else {
			return UniqueTag.NOT_FOUND;
		}
	}
	
	@Override
	public Object get(String name, Scriptable start) {
		// Members of the wrapped Java object take priority over map entries of the same name.
		Object obj = super.get(name, start);
		if (obj == UniqueTag.NOT_FOUND) {
			return _get(name);
		}
		return obj;
	}
	
	private class PropPart extends ScriptableObject {
		String pname;
		PropPart(String pname) {
			this.pname = pname;
		}
		
		@Override
		public String getClassName() {
			return "__NativeJavaObjectWithDynaProps_PropPart__";
		}

		@Override
		public Object get(String name, Scriptable start) {
			return NativeJavaObjectWithDynaProps.this._get(pname + "." + name);
		}
		
		@Override
		public void put(String name, Scriptable start, Object value) {
			// Assignment can only change a key that already exists and stores the value's
			// toString; a new name throws.
			if (NativeJavaObjectWithDynaProps.this.props.containsKey(pname + "." + name)) {
				NativeJavaObjectWithDynaProps.this.props.put(pname + "." + name, value.toString());
			} else {
				throw new RuntimeException(name + " is undefined");
			}
		}
	}
}
