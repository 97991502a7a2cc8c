package daltetec.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * <p>
 * A HashMap type structure that maintains arbitrary sized lists of
 * {@link MapDataListener}, so that another object
 * can be notified about changes to this data structure.
 * </p>
 *
 * @param <K> the key type
 * @param <V> the value type
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ObservableHashMap<K,V> extends HashMap<K,V> 
	implements Map<K,V>, Serializable 
{

	private static final long serialVersionUID = 5216450098712654028L;
	/**
	 * Listeners for map data changes.
	 */
	protected transient EventListenerList listenerList = 
		new EventListenerList();

	/**
	 * creates an observable HashMap.
	 * 
	 */
	public ObservableHashMap() {
		super();
	}

	/**
	 * creates an observable HashMap from an existing map
	 */
	public ObservableHashMap(Map map) {
		super(map);
	}

	// The listener list is transient, so a deserialized map would otherwise hold null here. It
	// comes back with no listeners registered.
	protected Object readResolve() throws ObjectStreamException {
		listenerList = new EventListenerList();
		return this;
	}
	/**
	 * removes the entry that maps key --> retval and fires data removed
	 * events with that key, value.
	 * @param key
	 * @return the removed object.
	 */
	public V remove(Object key) {
		// Read the value before removing so the event can carry it. An absent key still fires a
		// removal event, with a null value.
		Object retval = get(key);
		
		Entry ent = new AbstractMap.SimpleEntry(key, retval);
		
		super.remove(key);
		fireItemsRemoved(this, ent);
		return (V) retval;
	}
	
	/**
	 * puts values in the map and fires data put events with that
	 * key, value.
	 * @param key
	 * @param val
	 * @return the value previously mapped to key, or null.
	 */
	public V put(K key, V val) {
		// The event fires after the map is updated and carries the new value, not the old one that
		// is returned.
		Object retval= super.put(key, val);

		Entry ent = new AbstractMap.SimpleEntry(key, val);
		this.fireItemsPut(this,ent);
		
		return (V) retval;
		
	}

	public void clear() {

		// Copy the entries first, because the entry set is a live view and is empty after clear.
		// One removal event per entry follows.
		Set<Entry<? extends K,? extends V>> s = new HashSet(this.entrySet());
		
		super.clear();
		
		for (Entry ent : s) {
			this.fireItemsRemoved(this, ent);
		}
	}
	
	/**
	 * packages a single entry into a set.
	 */
	Set<Entry<? extends K, ? extends V>> toSet(Entry<? extends K, ? extends V> ent) {
		Set<Entry<? extends K, ? extends V>> set = new HashSet<Entry<? extends K, ? extends V>>();
		set.add(ent);
		return set;
	}
	
	public void fireItemsPut(Object data, Entry<K,V> ent) {
		Object[] listeners = listenerList.getListenerList();
		
		MapDataEvent<K,V> e = null;
		// Entries are class and listener pairs, so step by two from the end, and the most recently
		// added listener hears first. The event is built only on the first match and shared.
		for (int i = listeners.length - 2; i >= 0; i -=2) {
			if (listeners[i] == MapDataListener.class) {
				if (e == null) {
					e = new MapDataEvent<K,V>(data, 
							MapDataEvent.ITEM_PUT, ent);
				}
				((MapDataListener)listeners[i+1]).itemsPut(e);
			}
		}
		
	}
	
	public void fireItemsRemoved(Object data, Entry<K,V> ent) {
		Object[] listeners = listenerList.getListenerList();
		
		MapDataEvent<K,V> e = null;
		for (int i = listeners.length - 2; i >= 0; i -=2) {
			if (listeners[i] == MapDataListener.class) {
				if (e == null) {
					e = new MapDataEvent<K,V>(data, MapDataEvent.ITEM_REMOVED, ent);
				}
				((MapDataListener)listeners[i+1]).itemsRemoved(e);
			}
		}		
	}
		
	/**
	 * Adds a <code>MapDataListener</code> to the DataModel.   The
	 * listener is notified of additions and removals to the data model.
	 *
	 * @see MapDataListener
	 */
	public void addMapDataListener(MapDataListener l) {
		listenerList.add(MapDataListener.class, l);
	}
	/** 
	 * Removes a <code>MapDataListener</code> from the DataModel.
	 *
	 * @see MapDataListener
	 */
	public void removeMapDataListener(MapDataListener l) {
		listenerList.remove(MapDataListener.class, l);
	}

	
}
