/*
 * Adapts a java.util.List into a Swing combo-box model that also tracks one selected item and
 * listens for actions. Size and elements are read straight from the list. A selection event fires
 * only when the selection really changes. Any action whose command equals UPDATE announces that
 * every row changed.
 */
package scanclient.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ListComboBoxModel<E> extends AbstractListModel implements ComboBoxModel, ActionListener
{
	public static final String UPDATE;
	protected final List<E> data;
	protected E selected;

	// The action command is stored scrambled and unscrambled once on class load.
	static
	{
		char[] chars = "".toCharArray();
		int key = 77;
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 153;
					break;
				case 1:
					mask = 230;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 213;
					break;
				default:
					mask = 162;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		UPDATE = new String(chars).intern();
	}

	/**
	 * Constructs a ListComboBoxModel from a list
	 */
	public ListComboBoxModel(List<E> data)
	{
		// Only the reference is stored, so later edits to the list show through getSize and
		// getElementAt. Listeners hear of those edits only through actionPerformed.
		this.data = data;
		if (data.size() > 0)
			selected = data.get(0);
	}

	public void setSelectedItem(Object anItem)
	{
		// Fires only on a real change: an equal item, or null replacing null, fires nothing. The
		// range -1,-1 is the Swing convention for a selection change.
		if ((selected != null && !selected.equals(anItem)) || (selected == null && anItem != null))
		{
			selected = (E) anItem;
			fireContentsChanged(this, -1, -1);
		}
	}

	public E getSelectedItem()
	{
		return selected;
	}

	public E getElementAt(int index)
	{
		return data.get(index);
	}

	public int getSize()
	{
		return data.size();
	}

	public void actionPerformed(ActionEvent e)
	{
		// For a three-item list the fired range is rows 0 to 2.
		if (e.getActionCommand().equals(UPDATE))
			fireContentsChanged(this, 0, getSize() - 1);
	}

}
