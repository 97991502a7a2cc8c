/*
 * Carries one map entry and whether it was put or removed, as ITEM_PUT or ITEM_REMOVED, to
 * MapDataListener callbacks.
 */
package daltetec.util;

import java.util.EventObject;
import java.util.Map;

public class MapDataEvent<K, V> extends EventObject {
	
	public static int ITEM_PUT = 0;
	public static int ITEM_REMOVED = 1;
	
	int type;
	Map.Entry<K, V> item;
	
	public int getType() {
		return type;
	}

	public MapDataEvent(Object source, int type, Map.Entry<K, V> item) {
		super(source);
		this.type = type;
		this.item = item;
	}
	
	Map.Entry<K, V> getItem() {
		return this.item;
	}

}
