package scanclient.model.annotations;

/**
 * Class to represent an ellipse like annotation that is rendered on
 * top of a document.
 * 
 */
public class EllipseAnnotation extends FilledShape 
{
	/**
	 * No own fields: colors, opacities and persistence all come from FilledShape.
	 */
	public EllipseAnnotation() {}
	
	public EllipseAnnotation(EllipseAnnotation other) {
		super(other);
	}

	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createEllipseNode(this);
	}
}
