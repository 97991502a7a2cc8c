package daltetec.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.event.EventListenerList;

/**
 * <p>
 * A TreeMap type structure that maintains arbitrary sized lists of
 * {@link MapDataListener}, so that another object
 * can be notified about changes to this data structure.
 * </p>
 *
 * @param <K> the key type
 * @param <V> the value type
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ObservableTreeMap<K,V> extends TreeMap<K,V> 
	implements Serializable 
{

	
	private static final long serialVersionUID = 5216450098712654028L;
	/**
	 * Listeners for map data changes.
	 */
	protected transient EventListenerList listenerList = 
		new EventListenerList();

	/**
	 * creates an observable TreeMap.
	 * 
	 */
	public ObservableTreeMap() {
		super();
	}

	/**
	 * creates an observable TreeMap from an existing map
	 */
	public ObservableTreeMap(Map map) {
		super();
		putAll(map);
	}
	// Keys are ordered and compared by this comparator instead of their natural ordering.
	public ObservableTreeMap(Comparator<? super K> comparator) {
		super(comparator);
	}
	// The listener list is transient, so without this it would be null after deserialization.
	// Listeners are not restored.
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
		// Read the value first so the event carries it. A missing key still fires with a null
		// value. With natural ordering a null key makes get throw, so nothing fires.
		Object retval = get(key);
		
		Map.Entry ent = new AbstractMap.SimpleEntry(key, retval);
		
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
		// Fired after the map is updated, with the new value rather than the old one that is
		// returned.
		Object retval= super.put(key, val);

		Map.Entry ent = new AbstractMap.SimpleEntry(key, val);
		this.fireItemsPut(this,ent);
		
		return (V) retval;
		
	}

	public void clear() {

		// Snapshot taken before clear because the entry set view is empty afterwards. One removal
		// event follows per former entry.
		Set<Map.Entry<? extends K,? extends V>> s = new HashSet(this.entrySet());
		
		super.clear();
		
		for (Map.Entry ent : s) {
			this.fireItemsRemoved(this, ent);
		}
	}
	
	/**
	 * packages a single entry into a set.
	 */
	Set<Map.Entry<? extends K, ? extends V>> toSet(Map.Entry<? extends K, ? extends V> ent) {
		Set<Map.Entry<? extends K, ? extends V>> set = new HashSet<Map.Entry<? extends K, ? extends V>>();
		set.add(ent);
		return set;
	}
	
	public void fireItemsPut(Object data, Map.Entry<K,V> ent) {
		Object[] listeners = listenerList.getListenerList();
		
		MapDataEvent<K,V> e = null;
		// Walks class and listener pairs from the end in steps of two, so the newest listener is
		// told first. The event is built once, on the first match.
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
	
	public void fireItemsRemoved(Object data, Map.Entry<K,V> ent) {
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
