/*
 * Double-dispatch target for drawing annotations: each annotation's createNode calls the one
 * method here that matches its class. An implementation can therefore build a node for each shape
 * kind without type checks. The Object return leaves the node type up to the implementation.
 */
package scanclient.model.annotations;

public interface IAnnotationNodeFactory {

	public abstract Object createTriangleNode(TriangleAnnotation triangleAnnotation);

	public abstract Object createRectangleNode(RectangleAnnotation rectangle);

	public abstract Object createEllipseNode(EllipseAnnotation ellipse);

	public abstract Object createBlockArrowNode(BlockArrowAnnotation blockArrowAnnotation);

	public abstract Object createBracketsNode(BracketsAnnotation bracketsAnnotation);

	public abstract Object createRectangleCallout(RectangleCalloutAnnotation calloutAnnotation);
	
	public abstract Object createHighlightNode(HighlightAnnotation annotation);

	public abstract Object createImageNode(ImageAnnotation annotation);
	
	public abstract Object createCommentsNode(CommentsAnnotation commentsAnnotation);
}
