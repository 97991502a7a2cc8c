package scanclient.gui.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

import scanclient.gui.utils.TriStateObject.DefaultTriStateObject;

/**
 * Implementation of a list model for a list of {@link TriStateObject}s.
 * 
 * @param <T> the type of the objects wrapped by the list items
 * 
 * @see TriStateObject
 * @see TriStateCheckBoxList
 */
public class TriStateListModel<T> extends AbstractListModel
{
    
    //===== Special fields =============================================
    protected List<DefaultTriStateObject<T>> modelItems;
    protected boolean mixedStateAllowed;
    
    
    //===== Constructors ===============================================
    /**
     * Constructs an empty <code>TriStateListModel</code>.
     */
    public TriStateListModel()
    {
        super();
        modelItems = new ArrayList<DefaultTriStateObject<T>>();
        mixedStateAllowed = false;
    }
    
    /**
     * Constructs a <code>TriStateListModel</code> with the given list items.
     * @param items collection with objects of type T which will be used as list items
     */
    public TriStateListModel(Collection<T> items)
    {
        super();
        modelItems = new ArrayList<DefaultTriStateObject<T>>(items.size());
        mixedStateAllowed = false;
        for(Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            T item = (T)iterator.next();
            addItem(item);
        }

    }

    
    //===== Methods ====================================================
    /**
     * Returns whether items of this list may take the mixed state (2).
     * An item allows the mixed state only if both this model and the item
     * itself allow it.
     * 
     * @return true if the list items may take the third "mixed" state else false
     * @see #setMixedStateAllowed
     */
    public boolean isMixedStateAllowed()
    {
        return mixedStateAllowed;
    }

    /**
     * If set to true then items of this list may take the mixed state (2).
     * @param flag true to allow the third state (otherwise false)
     * @see #isMixedStateAllowed
     * @see TriStateObject#setState
     * @see TriStateObject#changeState
     */
    public void setMixedStateAllowed(boolean flag)
    {
        mixedStateAllowed = flag;
    }

    /**
     * Adds an element to the list model. The element must be of type T. 
     * The newly added inner element will be unselected (state 0), enabled and will
     * itself not allow the mixed state. The mixed state is only allowed if this model
     * and the element allow it.
     * @param item the item that should be added as of type T
     * @see #isMixedStateAllowed
     * @see #setMixedStateAllowed
     */
    protected void addItem(final T item)
    {
        DefaultTriStateObject modelItem = new DefaultTriStateObject<T>(item, 0, true, false)
        {

            public boolean isMixedStateAllowed()
            {
                try
                {
                    if(!TriStateListModel.this.isMixedStateAllowed())
                        return false;
                    if(!super.isMixedStateAllowed())
                        return false;
                    return true;
                }
                catch(RuntimeException runtimeexception)
                {
                    throw TriStateListModel.passThrough(runtimeexception);
                }
            }
        };
        modelItems.add(modelItem);
    }

    /**
     * Returns the index of the list item that is equal to or wraps an object equal to
     * the specified object, or -1 if there is none.
     * @param toObject the object to be found
     * @return the index of the specified object or -1
     */
    protected int getItemIndex(T toObject)
    {
        for(int i = 0; i < getSize(); i++)
        {
            DefaultTriStateObject modelItem = (DefaultTriStateObject)modelItems.get(i);
            try
            {
                if(modelItem.equals(toObject))
                    return i;
            }
            catch(RuntimeException runtimeexception1)
            {
                throw passThrough(runtimeexception1);
            }
        }

        return -1;
    }
    
    /**
     * Returns the size of this list model.
     */
    public int getSize()
    {
        return modelItems.size();
    }
    
    /**
     * Returns the tri-state object at the specified index.
     * @param i index of the object that should be returned
     * @return tri-state object at the specified index
     */
    public Object getElementAt(int i)
    {
        return modelItems.get(i);
    }
    
    

    /**
     * Returns a <code>List</code> of all list elements (objects of type T) 
     * that are at the specified state.
     * @param state the specified state: 0 (unselected), 1 (selected) or 2 (mixed state)
     * @return list of elements (type T) that are at the specified state, can be empty
     */
    public List<T> getAllElementsAtState(int state)
    {
        List list = new ArrayList();
        for(int i = 0; i < getSize(); i++)
        {
            DefaultTriStateObject modelItem = (DefaultTriStateObject)modelItems.get(i);
            try
            {
                if(modelItem.getState() == state)
                    list.add(modelItem.getObject());
            }
            catch(RuntimeException runtimeexception)
            {
                throw passThrough(runtimeexception);
            }
        }

        return list;
    }

    
    /**
     * <p>Sets all list elements to the specified state. If this state is not allowed then an exception
     * is thrown. The state is set regardless of whether the element is enabled or not.
     * <p>The {@link DefaultTriStateObject} elements check with {@link DefaultTriStateObject#isMixedStateAllowed()}
     * whether the given state is allowed to be set. 
     * @param state the specified state: 0 (unselected), 1 (selected) or 2 (mixed state)
     */
    public void setAllElementsAtState(int state)
    {
        for(int i = 0; i < getSize(); i++)
        {
            DefaultTriStateObject modelItem = (DefaultTriStateObject)modelItems.get(i);
            modelItem.setState(state);
        }

        fireContentsChanged(this, 0, getSize() - 1);
    }
    
    /**
     * Sets all list elements that match an object of the collection to the 
     * specified state. Objects that are not in the list are ignored. 
     * The state is set regardless of whether the element is enabled or not.
     * <p>The {@link DefaultTriStateObject} elements check with {@link DefaultTriStateObject#isMixedStateAllowed()}
     * whether the given state is allowed to be set. 
     * @param collection objects whose list elements should be set to the state
     * @param state the specified state: 0 (unselected), 1 (selected) or 2 (mixed state)
     */
    public void setElementsAtState(Collection<T> collection, int state)
    {
        T obj;
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            obj = (T)iterator.next();
            int i = getItemIndex(obj);
            if(i >= 0)
            {
                DefaultTriStateObject modelItem = (DefaultTriStateObject)modelItems.get(i);
                modelItem.setState(state);
                fireContentsChanged(this, i, i);
            }
        }

    }
    
    /**
     * Enables all list elements according to the parameter.
     * @param enable a boolean value whether the elements of the list should be enabled (true) or disabled (false)
     */
    public void enableAllElements(boolean enable)
    {
        for(int i = 0; i < getSize(); i++)
        {
            DefaultTriStateObject modelItem = (DefaultTriStateObject)modelItems.get(i);
            modelItem.setEnabled(enable);
        }

        fireContentsChanged(this, 0, getSize() - 1);
    }
    
    /**
     * Enables or disables all list elements that match an object of the collection
     * according to the parameter. Objects that are not in the list are ignored.
     * @param collection objects whose list elements should
     *        be enabled or disabled (dependent on the parameter)    
     * @param enable a boolean value whether the matching list items
     *		     should be enabled (true) or disabled (false)
     */
    public void enableElements(Collection<T> collection, boolean enable)
    {
    	T obj;
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            obj = (T)iterator.next();
            int i = getItemIndex(obj);
            if(i >= 0)
            {
                DefaultTriStateObject modelItem = (DefaultTriStateObject)modelItems.get(i);
                modelItem.setEnabled(enable);
                fireContentsChanged(this, i, i);
            }
        }

    }
    
    //===== Private methods ==========================================
    /**
     * Returns the given exception unchanged.
     */
    private static RuntimeException passThrough(RuntimeException e)
    {
        return e;
    }

}
