/*
 * Pairs an enum constant with a display label: toString returns the label, and get returns the
 * constant. Equality and hash code depend only on the constant, so two wrappers with different
 * labels compare equal.
 */
package scanclient.util.translate;

import java.util.ArrayList;
import java.util.List;

public class EnumTrans <E extends Enum> {
	private final E enumValue;
	private final String label;
	
	public EnumTrans(E enumValue, String label) {
		this.enumValue = enumValue;
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}

	public E get() {
		return enumValue;
	}
	
	public static <E extends Enum> EnumTrans wrap(E o, String s) {
		return new EnumTrans(o, s);
	} 
	
	public static <E extends Enum> EnumTrans wrap(E o) {
		return new EnumTrans(o, "");
	}
	
	public static <E extends Enum> List<EnumTrans<E>> wrap(List<E> enums, List<String> strings){
		// Enums and labels are paired by position, so lists of different sizes are rejected before
		// any wrapper is built.
		if(enums.size() != strings.size()) throw new RuntimeException("Size of enum and string arrays must be the same");
		List<EnumTrans<E>> list = new ArrayList<EnumTrans<E>>();
		
		for(int i=0; i<enums.size(); i++) {
			list.add(wrap(enums.get(i), strings.get(i)));
		}
		
		return list;
	}
	
	public <E extends Enum> boolean equalsEnum(E ev) {
	    if (ev == null) {
	        return false;
	    }
	    // A wrapper holding null matches nothing, and a constant of a different class never
	    // matches.
	    if (enumValue == null || ev.getClass() != enumValue.getClass()) {
	        return false;
	    }	    
	    if (enumValue == ev) {
	        return true;
	    }
	    else if ((enumValue == null)) {
	        return false;
	    }
	    else {
	        return (enumValue.equals(ev));
	    }
	}
		
	@Override
	public boolean equals(Object obj) {
	    if (obj == null) {
	        return false;
	    }
	    if (getClass() != obj.getClass()) {
	        return false;
	    }
	    final EnumTrans<?> other = (EnumTrans<?>) obj;
	    
	    if (enumValue == other.enumValue) {
	        return true;
	    }
	    else if ((this.enumValue == null)) {
	        return false;
	    }
	    else {
	        return (this.enumValue.equals(other.enumValue));
	    }
	}
	
	@Override
	public int hashCode() {
		int hash = 7;
		// Only the constant is mixed in, matching equals; a null constant hashes to 29*7 = 203.
		hash = 29 * hash + (this.enumValue!=null ? this.enumValue.hashCode() : 0);
		
		return hash;
	}
}
