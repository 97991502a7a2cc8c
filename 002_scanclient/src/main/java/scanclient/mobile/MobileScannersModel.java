/*
 * Keeps an ordered list of service entries and notifies registered listeners with one-row events
 * as entries are added, replaced or removed. add, modified and removed find entries by equals
 * through indexOf, so an entry equal to one already held replaces it in place.
 */
package scanclient.mobile;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Data model for mobile scanner list.
 */
public class MobileScannersModel implements ListModel {

  private ArrayList<AugmentedServiceInfo> m_data = new ArrayList<AugmentedServiceInfo>();
  private ArrayList<ListDataListener> m_listeners = new ArrayList<ListDataListener>();

  public MobileScannersModel() {

  }

  /**
   * Works as an upsert: if an equal entry sits at index 2, it is replaced and CONTENTS_CHANGED
   * fires for row 2; otherwise the entry is appended and INTERVAL_ADDED fires for the new last
   * index.
   */
  public void add(AugmentedServiceInfo si) {
    int idx = m_data.indexOf(si);
    if (idx != -1) {
      m_data.set(idx, si);
      fireRowModified(idx);
    } else {
      m_data.add(si);
      fireRowAdded(m_data.size() - 1);
    }
  }

  /**
   * An entry that is not present is ignored and no event fires.
   */
  public void modified(AugmentedServiceInfo si) {
    int idx = m_data.indexOf(si);
    if (idx != -1) {
      m_data.set(idx, si);
      fireRowModified(idx);
    }
  }

  public void removed(AugmentedServiceInfo si) {
    int idx = m_data.indexOf(si);
    if (idx != -1) {
      // The row is removed before firing, so listeners see the reduced size when they handle the
      // event.
      m_data.remove(idx);
      fireRowDeleted(idx);
    }
  }

  @Override
  public int getSize() {
    return m_data.size();
  }

  @Override
  public AugmentedServiceInfo getElementAt(int index) {
    return m_data.get(index);
  }

  @Override
  public void addListDataListener(ListDataListener l) {
    m_listeners.add(l);
  }

  @Override
  public void removeListDataListener(ListDataListener l) {
    m_listeners.remove(l);
  }

  /**
   * Each fire method sends one event whose start and end are both idx to every listener, in
   * registration order.
   */
  protected void fireRowAdded(int idx) {
    ListDataEvent ld = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, idx, idx);
    for (ListDataListener l : m_listeners) {
      l.intervalAdded(ld);
    }
  }

  protected void fireRowModified(int idx) {
    ListDataEvent ld = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, idx, idx);
    for (ListDataListener l : m_listeners) {
      l.contentsChanged(ld);
    }
  }

  protected void fireRowDeleted(int idx) {
    ListDataEvent ld = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, idx, idx);
    for (ListDataListener l : m_listeners) {
      l.intervalRemoved(ld);
    }
  }
}
