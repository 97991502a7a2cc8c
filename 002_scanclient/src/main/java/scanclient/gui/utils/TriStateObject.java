package scanclient.gui.utils;

/**
 * The class denotes a list item for use with {@link TriStateCheckBoxList}. The class is used 
 * to hold one of the three states that a check box can have:
 * <ul>
 * <li> 0: unselected
 * <li> 1: selected
 * <li> 2: a mixture or special state of selection
 * </ul>
 * Furthermore, it is used to enable (and disable) each list item. Whether list items
 * of a {@link TriStateListModel} may take the mixed state is controlled by that model.
 * An implementation is {@link DefaultTriStateObject}.
 * 
 */
public interface TriStateObject
{

    //===== Methods ====================================================
    /**
     * Returns the state of the tri-state object. Possible values are 0 (unselected), 1 (selected) 
     * and 2 (mixed state).
     * @return state of the tri-state object: 0, 1 or 2
     */
    public abstract int getState();

    /**
     * Sets the state of the tri-state object. Possible values are 0 (unselected),
     * 1 (selected) and 2 (mixed state).
     * @param state the state that should be set to the tri-state object (see description above)
     */
    public abstract void setState(int state);

    /**
     * Changes the state automatically to the next correct state of the tri-state object.
     * This means that after calling this method the state of this object is one of 
     * the other two. The state of the object is only changed to the mixed state (2)
     * if the object allows it; otherwise the state is just toggled between 
     * selected (1) and unselected (0).
     */
    public abstract void changeState();

    /**
     * Returns true if the check box(es) of this element are enabled,
     * otherwise the check box(es) of this element are disabled. 
     * @return true if the check box(es) of this element are enabled, else false 
     */
    public abstract boolean isEnabled();
    
    /**
     * Sets the enabling of the check boxes of this element. If disabled, then no
     * check box of this element should be clicked.  
     * @param flag a boolean value whether the check boxes of this element should be enabled (true) 
     * 		  or disabled (false); default is true
     */
    public abstract void setEnabled(boolean flag);

    /**
     * Implementation of a generic tri-state object that can be used in a {@link TriStateCheckBoxList}. 
     * It offers either three states (unselected 0, selected 1 and mixed state 2) 
     * or two states (unselected 0 and selected 1) depending on the property of the object.
     * Furthermore, the object has a generic type T.
     * @param <T> the type of the wrapped object
     * 
     * @see TriStateCheckBoxList
     */
	class DefaultTriStateObject<T> implements TriStateObject {
	    
	    //===== Special fields =========================================
	    protected T obj;
	    protected int state;
	    protected boolean enabled;
	    protected boolean allowMixedState;
	    private static final String mixedStateNotAllowedMessage;

		static
		{
		    char[] chars = "".toCharArray();
		    for(int i = 0; i < chars.length; i++)
		    {
		        int key;
		        switch(i % 7)
		        {
		        case 0:
		            key = 83;
		            break;
		        case 1:
		            key = 64;
		            break;
		        case 2:
		            key = 78;
		            break;
		        case 3:
		            key = 172;
		            break;
		        case 4:
		            key = 33;
		            break;
		        case 5:
		            key = 215;
		            break;
		        default:
		            key = 94;
		            break;
		        }
		        chars[i] = (char)(chars[i] ^ (83 ^ key));
		    }
		    mixedStateNotAllowedMessage = new String(chars).intern();
		}

	    //===== Constructors ===========================================
        /**
         * Constructs a new unselected tri-state object, which is enabled and
         * allows mixed states.
         * @param obj the actual inner object that is encapsulated (must be of type T)
         */
        public DefaultTriStateObject(T obj)
        {
            this(obj, 0);
        }

        /**
         * Constructs a new tri-state object, which is enabled and
         * allows mixed states.
         * @param obj the actual inner object that is encapsulated (must be of type T)
         * @param state the initial state of the object
         */
        public DefaultTriStateObject(T obj, int state)
        {
            this(obj, state, true);
        }

        /**
         * Constructs a new tri-state object, which allows mixed states.
         * @param obj the actual inner object that is encapsulated (must be of type T)
         * @param state the initial state of the object
         * @param enabled boolean value, true if the check box(es) of this element are enabled
         */
        public DefaultTriStateObject(T obj, int state, boolean enabled)
        {
            this(obj, state, enabled, true);
        }
        
        /**
         * Constructs a new tri-state object.
         * @param obj the actual inner object that is encapsulated (must be of type T)
         * @param state the initial state of the object
         * @param enabled boolean value, true if the check box(es) of this element 
         * 		  are enabled
         * @param allowMixedState boolean value, true if this object allows the mixed 
         * 		  state (2) else false
         */
        public DefaultTriStateObject(T obj, int state, boolean enabled, boolean allowMixedState)
        {
            this.obj = null;
            this.state = 0;
            this.enabled = true;
            this.allowMixedState = true;
            this.obj = obj;
            this.enabled = enabled;
            this.allowMixedState = allowMixedState;
            setState(state);
        }

        
        //===== Methods ================================================
        /**
         * Returns the inner (but visible) object.
         * @return the inner encapsulated object
         */
        public T getObject()
        {
            return obj;
        }

        /**
         * Sets the inner (but visible) object.
         * @param obj inner encapsulated object that should be
         *        set to the new object
         */
        public void setObject(T obj)
        {
            this.obj = obj;
        }

	    /**
	     * Returns true if this element allows the mixed state (2).
	     * @return true if this element allows the mixed state else false
	     */
	    public boolean isMixedStateAllowed() {
	    	return allowMixedState;
	    }

	    /**
	     * If set to true then the object allows the mixed state (2), else not.
	     * Upon changes, the {@link #changeState} method cycles through all three states
	     * if the mixed state is allowed, otherwise only between selected (1) and unselected (0).
	     * @param flag boolean value, true if this object allows the mixed state else false
	     * @see #isMixedStateAllowed
	     * @see #getState
	     * @see #setState
	     */
	    public void allowMixedState(boolean flag) {
	    	allowMixedState = flag;
	    }

	    /**
		 * Returns the state of the object: 0 (unselected), 1 (selected) or
		 * 2 (mixed state).   
		 * @return state of the object: 0, 1 or 2
		 */
		public int getState() {
			return state;
		}

		/**
		 * Sets the state to the given state (if permissible).
		 * @param state state that the element should be set to: 0 (unselected), 
		 * 		  1 (selected) or 2 (mixed state) if the mixed state is allowed 
		 *        by this object, otherwise only 0 and 1 are allowed.
		 * @throws IllegalArgumentException if {@link #isMixedStateAllowed()} is false
		 * 		   and the specified state is 2.  
		 * @see #isMixedStateAllowed
		 */
		public void setState(int state) {
	        try
	        {
	        	if(state == 2 && !isMixedStateAllowed())
	                throw new IllegalArgumentException(mixedStateNotAllowedMessage);
	        }
	        catch(IllegalArgumentException illegalargumentexception)
	        {
	            throw passThrough(illegalargumentexception);
	        }
	        this.state = state;
		}
		
		/**
		 * Changes the state automatically to the next correct state of the tri-state object element.
		 * If {@link #isMixedStateAllowed()} is true the state cycles 0 -> 1 -> 2 -> 0,
		 * otherwise it is just toggled between 0 (unselected) and 1 (selected). 
		 */
		public void changeState() {
	        try
	        {
	        	if(isMixedStateAllowed())
	        	{
	        		if(state == 0)
	        			setState(1);
	        		else
	        			if(state == 1)
	        				setState(2);
	        			else
	        				if(state == 2)
	        					setState(0);
	        	}
	        	else
	        	{
	        		if(state == 0)
	        			setState(1);
	        		else
	        			if(state == 1)
	        				setState(0);
	        	}
	        }
	        catch(IllegalArgumentException illegalargumentexception)
	        {
	            throw passThrough(illegalargumentexception);
	        }
	        
		}

		/**
		 * Returns <code>true</code> if the element is enabled, 
		 * otherwise <code>false</code>.
		 * @return <code>true</code> if the element is enabled, 
		 * otherwise <code>false</code>
		 */
		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Enables or disables the corresponding element.
		 * @param flag boolean value for enabling or disabling the element
		 */
		public void setEnabled(boolean flag) {
			enabled = flag;
		}
	    
		 /**
	     * Returns a string representation of the object. By default it uses 
	     * the string representation of the inner (visible) object; if that is <code>null</code> it uses
	     * an empty <code>String</code>.
	     * 
	     * @return a string representation of the object
	     */
		public String toString() {
	        try
	        {
	        	return obj != null ? obj.toString() : "";
	        }
	        catch(IllegalArgumentException illegalargumentexception)
	        {
	            throw passThrough(illegalargumentexception);
	        }
	        
		}
		
		/**
		 * Returns the hash code of the (visible) object if it is not null
		 * else it uses the hash code 0.
		 * 
		 * @return an integer hash code representation of the object
		 */
		public int hashCode() {
			try
			{
				return obj != null ? obj.hashCode() : 0;
			}
			catch(IllegalArgumentException illegalargumentexception)
			{
				throw passThrough(illegalargumentexception);
			}
			
		}

		/**
		 * Compares the object to the specified object. If the given object is a 
		 * <code>DefaultTriStateObject</code> then the inner objects are compared. 
		 * Otherwise the given object is compared to the inner object. 
		 * 
		 * @param otherObj the object to compare to
		 * @return true if the given object refers to the same object as the current object
		 * 		   or false otherwise
		 */
		public boolean equals(Object otherObj) {
	        try
	        {
		        if(otherObj == null)
		            return getObject() == null;
	        }
	        catch(IllegalArgumentException illegalargumentexception)
	        {
	            throw passThrough(illegalargumentexception);
	        }
			
	        if(otherObj instanceof DefaultTriStateObject)
	        {
	            DefaultTriStateObject otherTriStateObj = (DefaultTriStateObject)otherObj;
	            try
	            {
	            	if(getObject() == null)
						return otherTriStateObj.getObject() == null;
		            else
		                return getObject().equals(otherTriStateObj.getObject());
	            }
	            catch(IllegalArgumentException illegalargumentexception1)
	            {
	                throw passThrough(illegalargumentexception1);
	            }
			}
			else
				return otherObj.equals(getObject());
	  
		}  

	    
	    //===== Private methods ========================================
	    /**
	     * Returns the given exception unchanged.
	     */
	    private static IllegalArgumentException passThrough(IllegalArgumentException e)
	    {
	        return e;
	    }
    

    }

}
