/*
 * Adds no state of its own to Annotation; createNode routes it to the factory's comments-node
 * method.
 */
package scanclient.model.annotations;

public class CommentsAnnotation extends Annotation {

	public CommentsAnnotation() {
	}

	public CommentsAnnotation(CommentsAnnotation commentsAnnotation) {
		super(commentsAnnotation);
	}

	@Override
	public Object createNode(IAnnotationNodeFactory factory) {
		return factory.createCommentsNode(this);
	}

}
