/*
 * Single-method callback receiving the AnnotationNode chosen as new annotation type.
 */
package scanclient.gui.annotations;

public interface NewAnnotationTypeListener {

	public void newAnnotationTypeChanged(AnnotationNode newAnnotationType);
	
}
