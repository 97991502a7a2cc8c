/*
 * Presents any List as a Swing combo-box model, with the selection held apart from the list. For
 * an ObservableList, its add, remove and change events are re-fired from this model with the same
 * index range, so views follow the list. For any other list, callers must call changed() after
 * editing it.
 */
package scanclient.util;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import daltetec.util.ObservableList;

public class ListWrapperComboBoxModel extends AbstractListModel implements ComboBoxModel
{
	private static final long serialVersionUID = 1L;
	private final List list;
	Object selectedObject;

	public ListWrapperComboBoxModel(List list)
	{
		this.list = list;

		if (list instanceof ObservableList)
		{
			((ObservableList) list).addListDataListener(new ListDataListener()
			{
				public void intervalAdded(ListDataEvent e)
				{
					fireIntervalAdded(ListWrapperComboBoxModel.this, e.getIndex0(), e.getIndex1());
				}

				public void intervalRemoved(ListDataEvent e)
				{
					fireIntervalRemoved(ListWrapperComboBoxModel.this, e.getIndex0(), e.getIndex1());
				}

				public void contentsChanged(ListDataEvent e)
				{
					fireContentsChanged(ListWrapperComboBoxModel.this, e.getIndex0(), e.getIndex1());
				}
			});
		}
	}

	public List getWrappedList()
	{
		return list;
	}

	public void setSelectedItem(Object anItem)
	{
		if ((selectedObject != null && !selectedObject.equals(anItem)) || (selectedObject == null && anItem != null))
		{
			selectedObject = anItem;
			fireContentsChanged(this, -1, -1);
		}
	}

	public Object getSelectedItem()
	{
		return selectedObject;
	}

	public int getSize()
	{
		return list.size();
	}

	public Object getElementAt(int index)
	{
		// Out-of-range indices give null instead of throwing; for example, index 3 on a
		// three-element list returns null.
		if (index < 0 || index >= list.size())
			return null;
		else
			return list.get(index);
	}

	public void changed()
	{
		// Announces rows 0 to size-1; for two items that is rows 0 to 1.
		fireContentsChanged(this, 0, list.size() - 1);
	}

}
