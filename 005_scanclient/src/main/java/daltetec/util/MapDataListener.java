package daltetec.util;

import java.util.EventListener;

/**
 * Listens for Map data changes 
 */
public interface MapDataListener<K, V> extends EventListener {
	public void itemsPut(MapDataEvent<K,V> ev);
	public void itemsRemoved(MapDataEvent<K,V> ev);
}
