/*
 * Adds a base length and a vertex position to the filled shape and saves both under their own
 * keys. Two setter names write the same vertex field.
 */
package scanclient.model.annotations;

import java.util.HashMap;

/**
 * Class to represent a triangle annotation that is rendered on
 * top of a document.
 * 
 */
public class TriangleAnnotation extends FilledShape
{
	private double baseLength, vertexPosition;
	
	public TriangleAnnotation() {}
	
	public TriangleAnnotation( TriangleAnnotation other ) {
		super(other);
		
		this.baseLength = other.baseLength;
		this.vertexPosition = other.vertexPosition;
	}
	
	public void setVertexPos(double pos) {this.vertexPosition = pos; }
	public void setVertexPosition(double pos) {this.vertexPosition = pos; }
	public double getVertexPosition() { return vertexPosition; }

	public void setBaseLength(double width) { this.baseLength = width; }
	public double getBaseLength() { return baseLength; }
	
	
	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createTriangleNode(this);
	}
	

	
	//Properties persistence
	
	public static String BASE_LENGTH_PROPERTY_NAME = "baseLength",
						 VERTEX_POSITION_PROPERTY_NAME = "vertexPos";
	
	/**
	 * Unlike the other shapes, a missing key is skipped here. The field keeps its current value,
	 * which is zero on a new object, and loading goes on to the superclass. The vertex key is
	 * "vertexPos", not the field name.
	 */
	protected void fromPropertiesMap(HashMap map) {
		Object baseLength = map.get(BASE_LENGTH_PROPERTY_NAME);
		if( baseLength != null )
				this.baseLength = ((Number)baseLength).doubleValue();
		
		Object vertexPos = map.get(VERTEX_POSITION_PROPERTY_NAME);
		if( vertexPos != null )
			this.vertexPosition = ((Number)vertexPos).doubleValue();

		super.fromPropertiesMap(map);
	}
	
	protected void toPropertiesMap(HashMap map) {
		// The casts box the doubles as Double, which the Number read in fromPropertiesMap accepts.
		map.put( BASE_LENGTH_PROPERTY_NAME,      (Double)baseLength );
		map.put( VERTEX_POSITION_PROPERTY_NAME,  (Double)vertexPosition );
		super.toPropertiesMap(map);
	}

	

}
