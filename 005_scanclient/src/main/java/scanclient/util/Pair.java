package scanclient.util;

public class Pair<A, B> {

	private final A a;
	private final B b;
	
	// no default A or B -- clients have to use the constructor below
	private Pair(){
		a = null;
		b = null;
		
	}
	
	// Make sure they fill in both parts of the pair -- null is valid for A or B
	public Pair(A a, B b){
		this.a = a;
		this.b = b;
	}
	
	public A getA() {
		return this.a;
	}
	
	public B getB() {
		return this.b;
	}
	
    @Override
    public int hashCode(){
        // Null parts hash as 0, which agrees with equals treating two nulls as equal. Example:
        // Pair(null, null) gives 37 * (37 * 5) = 6845.
        int hash = 5;
        hash = 37*hash + (a != null ? a.hashCode() : 0);
        hash = 37*hash + (b != null ? b.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object object){
        // are they the same object -- reference equality

        if (this == object){
            return true;
        }

        // nothing equals null
        if (object == null){
            return false;
        }

        // are they of the same class
        if (getClass() != object.getClass()){
            return false;
        }

        // now the comparison of values
        Pair that = (Pair)object;

        // The same reference, including both null, counts as equal. Null on this side against a
        // non-null on the other does not.
        if (a == that.a) {
        	// ok
        } else if ( a == null ) {
        	return false;
        } else if ( !a.equals(that.a)){
            return false;
        }

        if (b == that.b) {
        	// ok
        } else if ( b == null ) {
        	return false;
        } else if ( !b.equals(that.b)) {
        	return false;
        }

        return true;
    }
    
    @Override
    public String toString() {
    	return "Pair{a=" + a + ", b=" + b + '}';
    }

}
