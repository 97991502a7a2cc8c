package scanclient.gui.utils;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * <code>TriStateCheckBoxList</code> is a list with tri-state check boxes. Each list item
 * that is a {@link scanclient.gui.utils.TriStateObject} has one of three states:
 * <ul>
 * <li>0: off (unselected)</li>
 * <li>1: on (selected)</li>
 * <li>2: mixed-state (the state is somewhere mixed between on and off)</li>
 * </ul>   
 * 
 * A {@link javax.swing.JScrollPane} has to be added around a <code>TriStateCheckBoxList</code>
 * in order to allow scrolling. Only list elements that are 
 * {@link scanclient.gui.utils.TriStateObject} elements take part in state changes.
 * 
 * <p> State changes made through the list (by mouse, keyboard or
 * {@link #setAllElementsAtState}) fire an {@link ItemStateChangeEvent}.
 */
public class TriStateCheckBoxList extends JList
{
    
    //===== Special fields =============================================
    protected TriStateListCellRenderer _listCellRenderer;
    public static final String PROPERTY_CHECKBOX_ENABLED;
    public static final String PROPERTY_CLICK_IN_CHECKBOX_ONLY;
    private boolean _checkBoxEnabled = true;
    private boolean _clickInCheckBoxOnly = true;
    protected Handler _handler;
    private static final String[] propertyNames;

    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000f';
        int offset = -1;
        while(true)
        {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int key;
                switch(i % 7)
                {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 46;
                    break;
                case 4:
                    key = 181;
                    break;
                case 5:
                    key = 39;
                    break;
                default:
                    key = 60;
                    break;
                }
                chars[i] = (char)(chars[i] ^ (178 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            // each following chunk is preceded by its length
            if((offset += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break;
        }

        propertyNames = decoded;
        PROPERTY_CLICK_IN_CHECKBOX_ONLY = propertyNames[1];
        PROPERTY_CHECKBOX_ENABLED = propertyNames[0];
    }
    
    
    //===== Constructors ===============================================
    /**
     * Constructs a <code>TriStateCheckBoxList</code> with default list elements.
     */
    public TriStateCheckBoxList()
    {
    	super();
        init();
    }
    
    
    //===== Protected methods ==========================================
    /**
     * Initializes this tri-state check box list.
     */
    protected void init() {
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        _listCellRenderer = createCellRenderer();
        
        _handler = new Handler(this);
        JideSwingUtilities.insertMouseListener(this, _handler, 0);
        this.addKeyListener(_handler);   	
    }
    
    /**
     * Creates a cell renderer. A subclass can override this method to use their own cell renderer. 
     * @return a cell renderer for the check box list
     */
    protected TriStateListCellRenderer createCellRenderer() {
    	return new TriStateListCellRenderer();
    }
    
    /**
     * <p> Returns a specialized cell renderer if possible, the default renderer otherwise. 
     */
    public ListCellRenderer getCellRenderer() {
        try
        {
        	if (_listCellRenderer != null) {
        		_listCellRenderer.setActualListRenderer(getActualCellRenderer());
        		return _listCellRenderer;
        	}
        }
        catch(RuntimeException runtimeexception)
        {
            throw passThrough(runtimeexception);
        }
        return super.getCellRenderer();
    }
    
    /**
     * Returns the actual cell renderer (the default renderer). The same cell renderer 
     * is also used by the {@link TriStateListCellRenderer}.
     * This method can also be used by a subclass if it needs to know the actual 
     * underlying cell renderer of the specialized cell renderer.
     * This method is consequently used in {@link #getCellRenderer()}.
     * @return the actual cell renderer
     */
    public ListCellRenderer getActualCellRenderer() {
        return super.getCellRenderer();
    }
    
    /**
     * Returns true if the check box(es) should be enabled (the default) or false otherwise.
     * If this is the case then an event of type {@link ItemStateChangeEvent} is fired 
     * when a check box is clicked. Otherwise (disabled check boxes) "just" a selection event
     * ({@link javax.swing.event.ListSelectionEvent}) is fired.  
     * @return true if the check box(es) are enabled and false otherwise 
     * (just fire a {@link javax.swing.event.ListSelectionEvent})
     */
    public boolean isCheckBoxEnabled() {
        return _checkBoxEnabled;
    }
    
    /**
     * Sets the enabling of the check box (denoted by bound property PROPERTY_CHECKBOX_ENABLED).
     * @param enabled a boolean value whether the check box should be enabled (true) or disabled
     *        (false); default is true
     * @see #isCheckBoxEnabled
     */
    public void setCheckBoxEnabled(boolean enabled) {
        if(enabled != _checkBoxEnabled) {
            boolean oldValue = _checkBoxEnabled;
            _checkBoxEnabled = enabled;
            firePropertyChange(PROPERTY_CHECKBOX_ENABLED, oldValue, _checkBoxEnabled);
            repaint();
        }
    }
    
    /**
     * Returns true if the check box(es) should only be clicked within the place of the 
     * actual check box (the default) or false otherwise (the whole area of the checkbox cell 
     * reacts to clicks). 
     * @return true if the check box(es) should only be clicked within the actual check box, else false  
     * @see #setClickInCheckBoxOnly
     */
    public boolean isClickInCheckBoxOnly() {
        return _clickInCheckBoxOnly;
    }
    
    /**
     * Sets the click in check box only property (denoted by bound property PROPERTY_CLICK_IN_CHECKBOX_ONLY).
     * This value is only used if check boxes are actually enabled, i.e., {@link #isCheckBoxEnabled()}
     * is true. The default value of this property is true (only the check box itself reacts to mouse clicks).
     * @param enabled a boolean value whether clicking should actually be only allowed within the check box
     *        (true) or anywhere within the check box cell (false); default is true
     * @see #isClickInCheckBoxOnly
     */
    public void setClickInCheckBoxOnly(boolean enabled) {
        if(enabled != _clickInCheckBoxOnly) {
            boolean oldValue = _clickInCheckBoxOnly;
            _clickInCheckBoxOnly = enabled;
            firePropertyChange(PROPERTY_CLICK_IN_CHECKBOX_ONLY, oldValue, _clickInCheckBoxOnly);
        }
    }
    
    
    //===== Event methods ==============================================
    /**
     * Adds an <code>ItemStateChangeListener</code> for notifications
     * concerning changes to the list. The listener will be notified
     * whenever the state of an item is changed through this list, as a result
     * of either user action or {@link #setAllElementsAtState}.
     * @param listener the listener to add
     */
    public void addItemStateChangeListener(ItemStateChangeListener listener)
    {
        listenerList.add(ItemStateChangeListener.class, listener);
    }
    
    /**
     * Removes the specified <code>ItemStateChangeListener</code>.
     * @param listener the listener to remove
     */
    public void removeItemStateChangeListener(ItemStateChangeListener listener)
    {
        listenerList.remove(ItemStateChangeListener.class, listener);
    }
    
    /**
     * Broadcasts the specified <code>ItemStateChangeEvent</code> to all
     * registered <code>ItemStateChangeListener</code> objects.
     * @param event the event to broadcast
     */
    protected void fireItemStateChanged(ItemStateChangeEvent event)
    {
        Object[] listeners;
        label0:
        {
            listeners = listenerList.getListeners(ItemStateChangeListener.class);
            int i = listeners.length - 1;
            do
            {
                if(i < 0)
                    break label0;
                
                ((ItemStateChangeListener)listeners[i]).itemStateChanged(event);
                i--;
            } while(true);
        }
    }

    
    //===== Methods ====================================================
    /**
     * Returns a <code>List</code> of all list elements that are at the specified state.
     * @param state the specified state: 0 (unselected), 1 (selected) or 2 (mixed state)
     * @return list of elements that are at the specified state, can be empty
     */
    public List<Object> getAllElementsAtState(int state)
    {
        List list = new ArrayList();
        ListModel model = getModel();
        for(int i = 0; i < model.getSize(); i++)
        {
            Object obj = model.getElementAt(i);
            if(obj instanceof TriStateObject)
            {
                TriStateObject triStateObj = (TriStateObject)obj;
                try
                {
                    if(triStateObj.getState() == state)
                        list.add(obj);
                }
                catch(RuntimeException runtimeexception)
                {
                    throw passThrough(runtimeexception);
                }
            }
        }

        return list;
    }

    /**
     * Sets all list elements to the specified state. Only enabled
     * {@link scanclient.gui.utils.TriStateObject} elements are changed, and nothing happens
     * if the list itself is disabled.
     * An event is fired for each changed element and a final one afterwards
     * ({@link #fireItemStateChanged}); the list is repainted.
     * @param state the specified state: 0 (unselected), 1 (selected) or 2 (mixed state)
     * @see #fireItemStateChanged
     */
    public void setAllElementsAtState(int state)
    {
        try
        {
            if(!isEnabled())
                return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw passThrough(runtimeexception);
        }
        int i = 0;
        ListModel model = getModel();
        for(; i < model.getSize(); i++)
        {
            Object obj = model.getElementAt(i);
            if(obj instanceof TriStateObject)
            {
                TriStateObject triStateObj = (TriStateObject)obj;
                try
                {
                    if(!triStateObj.isEnabled())
                        continue;
                    if(triStateObj.getState() == state)
                        continue;
                    triStateObj.setState(state);
                }
                catch(RuntimeException runtimeexception1)
                {
                    try
                    {
                        throw passThrough(runtimeexception1);
                    }
                    catch(RuntimeException runtimeexception2)
                    {
                        throw passThrough(runtimeexception2);
                    }
                }
                fireItemStateChanged(new ItemStateChangeEvent(this, ItemEvent.ITEM_STATE_CHANGED, obj, state, true));
                continue;
            }
        }

        repaint();
        fireItemStateChanged(new ItemStateChangeEvent(this, ItemEvent.ITEM_STATE_CHANGED, null, state, false));
    }
    
    
    //===== PrivateMethods =============================================
    /**
     * Returns the given exception unchanged.
     */
    private static RuntimeException passThrough(RuntimeException e)
    {
        return e;
    }


    /**
     * Handles mouse and key events for the <code>TriStateCheckBoxList</code>.
     *
     */
    protected static class Handler implements MouseListener, KeyListener
    {
    	
    	
        //===== Special fields =====================================
        protected TriStateCheckBoxList _list;
        int hotspot;
        
        //===== Constructors =======================================
        /**
         * Constructs a <code>Handler</code>.
         * @param list the {@link TriStateCheckBoxList} this handler is added to
         */
        public Handler(TriStateCheckBoxList list)
        {
            hotspot = (new JCheckBox()).getPreferredSize().width;
            _list = list;
        }
        

        //===== Protected methods ==================================
        /**
         * Returns true if the mouse event clicks in the actual check box area.
         * @param e the mouse event to test
         * @return true if the mouse event clicks in the actual check box area
         *         or false otherwise
         */
        protected boolean clicksInCheckBox(MouseEvent e)
        {
            int index = _list.locationToIndex(e.getPoint());
            Rectangle cellBounds = _list.getCellBounds(index, index);
            if(cellBounds == null)
                return false;
            if(_list.getComponentOrientation().isLeftToRight()) {
                return e.getX() < cellBounds.x + hotspot;
            }
            return e.getX() > cellBounds.x + cellBounds.width - hotspot;
        }

        //===== Listeners ==========================================
        /**
         * Called if the mouse is clicked (no action).
         */
        public void mouseClicked(MouseEvent e)
        {
        }

        /**
        * Called if the mouse is pressed. If check boxes are enabled, toggles the state
        * of the clicked list item when the click happens in the check box area or clicks
        * anywhere in the cell are allowed. The event is consumed if it happens in the
        * check box area.
        */
        public void mousePressed(MouseEvent e)
        {
            if(e.isConsumed())
                return;
            
            if(!_list.isCheckBoxEnabled())
                return;
            
            boolean clicksInCheckBox = clicksInCheckBox(e);
            if(!_list.isClickInCheckBoxOnly() || clicksInCheckBox)
            {
                int idx = _list.locationToIndex(e.getPoint());
                toggleSelection(idx);
                if(clicksInCheckBox) {
                    e.consume();
                }
            }
        }
        
        /**
         * Called if the mouse is released. Nothing happens 
         * except that the event is consumed if it happens in the check box area and
         * check boxes are actually enabled. 
         */
        public void mouseReleased(MouseEvent e)
        {
            if(e.isConsumed())
                return;
            
            if(!_list.isCheckBoxEnabled())
                return;
            
            if(clicksInCheckBox(e))
                e.consume();
        }

        /**
         * Called if mouse enters a component (no action).
         */
        public void mouseEntered(MouseEvent e)
        {
        }
       
        /**
         * Called if mouse exits a component (no action).
         */
        public void mouseExited(MouseEvent e)
        {
        }
       
        
        /**
        * Called if a key is pressed. Toggles the selected
        * list items if the pressed key was a spacebar without modifiers (no event consumption). 
        */
        public void keyPressed(KeyEvent e)
        {
            if(e.isConsumed())
                return;
            
            if(!_list.isCheckBoxEnabled())
                return;
            
            if(e.getModifiers() != 0)
                return;
            
            char chr = e.getKeyChar();
            if(chr != ' ')
                return;
            
            toggleSelections();
        }
        
        /**
         * Called if a key is typed (no action).
         */
        public void keyTyped(KeyEvent e)
        {
        }
        
        /**
         * Called if a key is released (no action).
         */
        public void keyReleased(KeyEvent e)
        {
        }
        

        //===== Methods ============================================
        /**
         * Toggles (actually "iterates") the selected items (called on keyboard input).
         * If nothing is selected nothing happens. 
         * Afterwards the list is repainted.
         */
        protected void toggleSelections()
        {
            int selected[] = _list.getSelectedIndices();
            if(selected.length > 0)
            {
                int ai[];
                int j = (ai = selected).length;
                for(int i = 0; i < j; i++)
                {
                    int _idx = ai[i];
                    _toggleSelection(_idx);
                }

                _list.repaint();
            }
        }

        /**
         * Called on mouse event. Toggles (actually "iterates") the item if it is
         * at a valid index. 
         * Afterwards the list is repainted.
         * @param idx the item that should be toggled
         */
        protected void toggleSelection(int idx)
        {
            try
            {
                if(idx >= 0)
                {
                    _toggleSelection(idx);
                    _list.repaint();
                }
                
            }
            catch(RuntimeException runtimeexception)
            {
                throw passThrough(runtimeexception);
            }
        }

        /**
         * Toggles (actually "iterates") the state of an enabled
         * {@link scanclient.gui.utils.TriStateObject} item via
         * {@link scanclient.gui.utils.TriStateObject#changeState()} and fires an event.
         * @param idx index of the item that is toggled
         */
        protected void _toggleSelection(int idx)
        {
            Object obj = _list.getModel().getElementAt(idx);
            if(obj instanceof TriStateObject)
            {
                TriStateObject triStateObj = (TriStateObject)obj;
                if(triStateObj.isEnabled())
                {
                    triStateObj.changeState();
                    int newState = triStateObj.getState();
                    _list.fireItemStateChanged(new ItemStateChangeEvent(_list, ItemEvent.ITEM_STATE_CHANGED, obj, newState, false));
                }
            }
        }
    }    
 
 
        
        
    //===== Utility classes ========================================
    /**
     * Event that is used when an item of the list changes its state.
     * 
     * @see TriStateCheckBoxList
     * @see scanclient.gui.utils.TriStateObject
     * 
     */
    public static class ItemStateChangeEvent extends AWTEvent
    {
        
        //===== Special fields =====================================
        protected Object item;
        protected int state;
        protected boolean valueAdjusting;
        private static final String paramLabels[];

        static
        {
            String[] decoded = new String[3];
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\b';
            int offset = -1;
            while(true)
            {
                offset++;
                char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
                for(int i = 0; i < chars.length; i++)
                {
                    int key;
                    switch(i % 7)
                    {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 253;
                        break;
                    case 2:
                        key = 174;
                        break;
                    case 3:
                        key = 138;
                        break;
                    case 4:
                        key = 73;
                        break;
                    case 5:
                        key = 254;
                        break;
                    default:
                        key = 119;
                        break;
                    }
                    chars[i] = (char)(chars[i] ^ (238 ^ key));
                }
                decoded[count++] = new String(chars).intern();
                // each following chunk is preceded by its length
                if((offset += chunkLength) < encodedLength)
                {
                    chunkLength = encoded.charAt(offset);
                    continue;
                }
                break;
            }

            paramLabels = decoded;
        }
        
        
        //===== Constructors =======================================
        /**
         * Constructs an <code>ItemStateChangeEvent</code> instance for
         * a tri-state check box item.
         *
         * @param source          the <code>TriStateCheckBoxList</code> that originated the event
         * @param id              the type of the event
         * @param item            the object that was affected 
         * @param state           the current state of the affected item
         * @param valueAdjusting  a boolean indicating whether the event is part of a change
         *                        of several items at once
         */
        public ItemStateChangeEvent(TriStateCheckBoxList source, int id, Object item, int state, boolean valueAdjusting)
        {
            super(source, id);
            this.item = item;
            this.state = state;
            this.valueAdjusting = valueAdjusting;
        }


        /**
         * Returns the item affected by the event.
         * @return the item affected by the event
         */
        public Object getItem()
        {
            return item;
        }

        /**
         * Returns the current state of the affected item.
         * @return the current state of the affected item: 0 (unselected), 1 (selected)
         *         or 2 (mixed state)
         */
        public int getState()
        {
            return state;
        }

        /**
         * Returns a boolean indicating whether the event is part of a change
         * of several items at once.
         * @return true if the event is part of a change of several items
         */
        public boolean getValueIsAdjusting()
        {
            return valueAdjusting;
        }
        
        
        //===== Methods ============================================
        /**
         * Returns a string identifying the state change event. Mainly for debugging purposes;
         * @return a equivalent string for the state change event
         */
        public String paramString()
        {
            return (new StringBuilder(paramLabels[1])).append(getItem()).append(paramLabels[0]).append(getState()).append(paramLabels[2]).append(getValueIsAdjusting()).toString();
        }

    }

    /**
     * The listener interface for receiving item state change events from a 
     * <code>TriStateCheckBoxList</code>.
     * 
     * @see TriStateCheckBoxList
     * @see TriStateObject
     */
    public interface ItemStateChangeListener extends EventListener
    {

        /**
         * Invoked when the state of an item has been changed.
         * @param event  the <code>TriStateCheckBoxList.ItemStateChangeEvent</code> associated with 
         *               the state change
         * @see TriStateCheckBoxList.ItemStateChangeEvent
         */
        public abstract void itemStateChanged(ItemStateChangeEvent event);
    }


}
