package scanclient.model.index;

import java.awt.Color;
import java.util.Map;
import java.util.Objects;

/**
 * Class representing a cluster of {@link IndexZone}s that will be treated together. 
 *
 */
public class IndexZoneCluster extends Zone {
	
	/**
	 * Enumerates the options of how to display a cluster.
	 */
	public enum DisplayMethod {
		
		/**
		 * Display method, when all values of the cluster ar separated with a delimiter (see {@link IndexZoneCluster#delimeter}).
		 */
		CLUSTER,
		
		/**
		 * Display method, when selecting the value with the highest confidence 
		 */
		MAX_CONFIDENCE
	}

	/**
	 * Enumerates the options of how to evaluate a cluster.
	 */
	public enum EvaluationMethod {

		/**
		 * Evaluation method, when all values of the cluster ar separated with a delimiter (see {@link IndexZoneCluster#delimeter}).
		 */
		CONCATENATE,

		/**
		 * Evaluation method, when selecting the value with the highest confidence
		 */
		MAX_CONFIDENCE,

		/**
		 * Evaluation method, when each zone value of the cluster is kept as a separate value.
		 */
		MULTIVALUE
	}
	
	/** Display method that will be used by default */
	public static DisplayMethod DEFAULT_DISPLAY_METHOD = DisplayMethod.CLUSTER;
	
	/** Evaluation method that will be used by default */
	public static EvaluationMethod DEFAULT_EVALUATION_METHOD = EvaluationMethod.CONCATENATE;
	
	/** Delimiter that will be used by default */
	public static String DEFAULT_DELIMETER = ",";
	
	/** Index field associated with this zone */
	protected Field field = null;
	
	/** Display method */
	protected DisplayMethod dispMethod = DEFAULT_DISPLAY_METHOD; 
	
	/** Evaluation method */
	protected EvaluationMethod evalMethod = DEFAULT_EVALUATION_METHOD; 
	
	/** String used to separate values in the cluster */
	protected String delimeter = null;
	
	/** Minimal number of values the cluster should have */
	protected int minValues = -1;
	
	/** Maximal number of values the cluster can have */
	protected int maxValues = -1;
	
	/** Regular expression which should be checked */
	protected String regex = null;

	
	/**
	 * Field initializers read the static defaults at construction, so changing
	 * DEFAULT_DISPLAY_METHOD or DEFAULT_EVALUATION_METHOD affects only clusters created
	 * afterwards. The delimiter starts as null, not DEFAULT_DELIMETER, and both value limits start
	 * at -1.
	 */
	public IndexZoneCluster() {
		super();
	}
	
	//----------------------------------------------------------------------------
	
	/**
	 * Return the field for this cluster.
	 */
	public Field getField() {
		return field;
	}

	/**
	 * Sets the field for this cluster.
	 */
	public void setField(Field field) {
		this.field = field;
	}
	
	/**
	 * Returns the display method that will be used for this cluster.
	 */
	public DisplayMethod getDisplayMethod() {
		return dispMethod;
	}

	/**
	 * Sets the display method that will be used for this cluster.
	 */
	public void setDisplayMethod(DisplayMethod dispMethod) {
		this.dispMethod = dispMethod;
	}

	/**
	 * Returns the evaluation method that will be used for this cluster.
	 */
	public EvaluationMethod getEvaluationMethod() {
		return evalMethod;
	}

	/**
	 * Sets the evaluation method that will be used for this cluster.
	 */
	public void setEvaluationMethod(EvaluationMethod evalMethod) {
		this.evalMethod = evalMethod;
	}
	
	/**
	 * Returns the delimiter that is used for separation of values that are contained by this cluster.
	 */
	public String getDelimeter() {
		return delimeter;
	}

	/**
	 * Sets the delimiter that is used for separation of values that are contained by this cluster.
	 */
	public void setDelimeter(String delimeter) {
		this.delimeter = delimeter;
	}
	
	/**
	 * Returns the minimal number of values that this cluster should have.
	 */
	public int getMinValues() {
		return minValues;
	}

	/**
	 * Sets the minimal number of values that this cluster should have.
	 */
	public void setMinValues(int minValues) {
		// No check is made here against maxValues or against negative values.
		this.minValues = minValues;
	}

	/**
	 * Returns the maximal number of values that this cluster can have.
	 */
	public int getMaxValues() {
		return maxValues;
	}

	/**
	 * Sets the maximal number of values that this cluster can have.
	 */
	public void setMaxValues(int maxValues) {
		this.maxValues = maxValues;
	}

	/**
	 * Returns the regular expression which should be checked.
	 */
	public String getRegularExpression() {
		return regex;
	}

	/**
	 * Sets the regular expression which should be checked.
	 */
	public void setRegularExpression(String regex) {
		this.regex = regex;
	}

	//----------------------------------------------------------------------------

	@Override
	protected Color getDefaultBackColor() {
		// Purple, RGB 153, 0, 153.
		return new Color(0x99, 0, 0x99);
	}
	
	@Override
	public String toString() {
		final Object[] args = { field == null ? "<no field>" : field.toString() };
		// The Object[] is passed as the varargs array itself, so its single element fills the %s.
		return String.format("IndexZoneCluster[field=%s]", args);
	}
	
	//----------------------------------------------------------------------------

	@Override
	public IndexZoneCluster clone() {
		return clone(null);
	}
	
	IndexZoneCluster clone(Map<Field, Field> fieldsMap) {
		// A shallow copy is enough for the other members, because enums, Strings and ints need no
		// separate copy. Only the Field reference may need replacing.
		final IndexZoneCluster r = (IndexZoneCluster) super.clone();
		
		_copyToIndexZoneCluster(r, fieldsMap);
		
		return r;
	}

	@Override
	public IndexZoneCluster backup() {
		return backup(null);
	}
	
	IndexZoneCluster backup(Map<Field, Field> fieldsMap) {
		final IndexZoneCluster r = (IndexZoneCluster) super.backup();
		
		_copyToIndexZoneCluster(r, fieldsMap);
		
		return r;
	}

	private void _copyToIndexZoneCluster(IndexZoneCluster r, Map<Field, Field> fieldsMap) {
		// Replace the Field reference with its counterpart from the map:
		if (fieldsMap != null) {
			// With a non-null map the copy gets the mapped counterpart of this Field, or null if
			// the map has none. With no map it keeps sharing the same Field.
			r.setField(fieldsMap.get(getField()));
		}
	}
	
	/**
	 * Tells if the given {@code IndexZoneCluster} is equal with this one.
	 * @param indexZoneCluster the other cluster
	 * @return {@code true} if the given {@code IndexZoneCluster} is equal with this one, {@code false} otherwise
	 */
	public boolean equalsWithIndexZoneCluster(IndexZoneCluster indexZoneCluster) {
		if (indexZoneCluster == null)
			return false;
		
		if (!equalsWithZone(indexZoneCluster))
			return false;
		
		// Fields match when they are the same object or equal by equalsWithField. A null on this
		// side against a non-null one is a mismatch.
		if (field != indexZoneCluster.field && ( field == null || !field.equalsWithField(indexZoneCluster.field) ))
			return false;
		
		if (dispMethod != indexZoneCluster.dispMethod)
			return false;
		
		if (evalMethod != indexZoneCluster.evalMethod)
			return false;
		
		// Null delimiters are equal to each other but not to any string.
		if (!Objects.equals(delimeter, indexZoneCluster.delimeter))
			return false;
		
		// Limits compare as raw ints, so -1 only matches -1.
		if (minValues != indexZoneCluster.minValues)
			return false;
		
		if (maxValues != indexZoneCluster.maxValues)
			return false;
		
		if (!Objects.equals(regex, indexZoneCluster.regex))
			return false;
		
		return true;
	}
	
}
