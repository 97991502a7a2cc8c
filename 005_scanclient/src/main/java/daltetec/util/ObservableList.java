/*
 * An ArrayList that tells registered Swing ListDataListeners about adds, removes, sets and clears.
 * Each overridden mutator calls the superclass first and then fires an event with the inclusive
 * index range it touched, so listeners always see the list already changed. Removal by object goes
 * through remove(int), and removeAll repeats that for each argument element, so scattered removals
 * each fire their own event.
 */
package daltetec.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ObservableList<E> extends ArrayList<E> implements List<E> , Serializable {
	private static final long serialVersionUID = 6765655347556154978L;
	// Every fire method reads this list, which stores alternating class and listener entries; that
	// is why the fire loops step by two.
	protected EventListenerList listenerList = new EventListenerList();
	
	public ObservableList() {
		super();
	}

	public ObservableList(Collection<? extends E> collection) {
		super(collection);
	}

	public ObservableList(int initialCapacity) {
		super(initialCapacity);
	}

	

	/**
	 * Adds a <code>ListDataListener</code> to the DataModel.   The
	 * listener is notified of content changes in the list model
	 * above and beyond the list changes made by the underlying
	 * list data structure.
	 *
	 * @see javax.swing.event.ListDataListener
	 */
	public void addListDataListener(ListDataListener l) {
		listenerList.add(ListDataListener.class, l);
	}
	/** 
	 * Removes a <code>ListDataListener</code> from the DataModel.
	 *
	 * @see javax.swing.event.ListDataListener
	 */
	public void removeListDataListener(ListDataListener l) {
		listenerList.remove(ListDataListener.class, l);
	}
	
	
	public boolean add(E element) {
		boolean ret = super.add(element);
		// The new element sits at size minus one, so appending to a three-element list fires
		// interval 3..3.
		int last = this.size() - 1;
		this.fireIntervalAdded(this, last, last);
		return ret;
	}

	public void add(int index, E element) {
		super.add(index, element);
		this.fireIntervalAdded(this, index, index);
	}

	public boolean addAll(Collection<? extends E> collection) {
		
		// Read before the add so the event covers only the new elements: two existing plus three
		// added fires 2..4; an empty argument fires nothing.
		int first = this.size();

		boolean ret = super.addAll(collection);
		if (ret) {
			fireIntervalAdded(this, first, this.size() -1);
		}
		
		return ret;
	}
	
	public boolean addAll(int index, Collection<? extends E> collection) {
		boolean ret = super.addAll(index, collection);
		// Inclusive end index: inserting three items at index 1 fires 1..3.
		int last = index + collection.size() - 1;
		if (ret) {
			fireIntervalAdded(this, index, last);
		}
		
		return ret;
	}

	public boolean removeAll(Collection<?> collection) {
		boolean retval = false;

		// we're not necessarily removing *contiguous* items,
		// so each one is removed (and fired) separately.
		
		for(Object o : collection) {
			// technically, this is an O(n^2) operation.
			boolean thisIsTrue = remove(o);
			// The removal call sits on the line above, so every later element is still removed
			// after retval becomes true.
			retval = retval || thisIsTrue;
		}
		
		return retval;
	}

	public boolean remove(Object o) {
		// Matches by equals and takes the first occurrence, so one duplicate is removed per call;
		// an absent object fires no event.
		int index = indexOf(o);
		if (index < 0)
			return false;

		// Delegating keeps the remove event in one place, so it fires exactly once.
		remove(index); // fires interval removed.
		
		return true;
		
	}
	
	
	public E remove(int index) {
		// A bad index throws from the superclass before any event is fired.
		Object retval = super.remove(index);
		
		fireIntervalRemoved(this,  index, index);
		return (E) retval;
	}
	
	protected void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		
		// toIndex is exclusive, the event's end index is inclusive.
		this.fireIntervalRemoved(this, fromIndex, toIndex - 1);
	}

	public void clear() {
		// Read before clearing because size is zero afterwards; a five-element list fires 0..4.
		int size = size();
		super.clear();
		
		// only fire it if it's not a NOP.
		if (size > 0) {
			fireIntervalRemoved(this, 0, size - 1);
		}
	}
	
	public E set(int index, E element) {
		Object retval = super.set(index, element);
		// Replacement keeps the size, so listeners get contents-changed rather than a remove and
		// an add.
		fireContentsChanged(this,index,index);
		return (E) retval;
	}
	
	public ListDataListener[] getListDataListeners() {
		return listenerList.getListeners(ListDataListener.class);
	}
	// Walks the pairs from the end, notifying the last-registered listener first; the event is
	// built only when a listener matches and is shared by all of them.
	public void fireIntervalAdded(Object source, int index0, int index1) {
		Object[] listeners = listenerList.getListenerList();
		ListDataEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -=2) {
			if (listeners[i] == ListDataListener.class) {
				if (e == null) {
					e = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED,
										  index0, index1);
				}
				((ListDataListener)listeners[i+1]).intervalAdded(e);
			}
		}
	}
	
	public void fireIntervalRemoved(Object source, int index0, int index1) {
		Object[] listeners = listenerList.getListenerList();
		ListDataEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -=2) {
			if (listeners[i] == ListDataListener.class) {
				if (e == null) {
					e = new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED,
										  index0, index1);
				}
				((ListDataListener)listeners[i+1]).intervalRemoved(e);
			}
		}
	}
	
	public void fireContentsChanged(Object source, int index0, int index1) {
		Object[] listeners = listenerList.getListenerList();
		ListDataEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -=2) {
			if (listeners[i] == ListDataListener.class) {
				if (e == null) {
					e = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED,
										  index0, index1);
				}
				((ListDataListener)listeners[i+1]).contentsChanged(e);
			}
		}
	}
	
	// Returns whatever is registered under that class, not only ListDataListeners.
	public <T extends EventListener> T[] getListeners(Class<T> listenerClass) {
		return listenerList.getListeners(listenerClass);
	}

}
