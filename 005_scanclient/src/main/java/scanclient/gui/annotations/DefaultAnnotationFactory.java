/*
 * Rebuilds annotation nodes from saved annotation models. Each create method makes the matching
 * node type, initialises it from the model with the shared rendering context, and returns it as
 * Object. Rectangle and block-arrow models choose the concrete node class from the model's name.
 */
package scanclient.gui.annotations;

import scanclient.model.annotations.BlockArrowAnnotation;
import scanclient.model.annotations.BracketsAnnotation;
import scanclient.model.annotations.CommentsAnnotation;
import scanclient.model.annotations.EllipseAnnotation;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.annotations.IAnnotationNodeFactory;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.model.annotations.RectangleCalloutAnnotation;
import scanclient.model.annotations.TriangleAnnotation;

/**
 * Default implementation of the annotation node factory that handles
 *  the creation of new annotation nodes form saved annotation models.
 */
public class DefaultAnnotationFactory implements IAnnotationNodeFactory {

    /**
     * Given once at construction; every node this factory creates is initialised with this same
     * context.
     */
    private AnnotationRenderingContext renderingContext;

    public DefaultAnnotationFactory(AnnotationRenderingContext renderingContrext) {
        this.renderingContext = renderingContrext;
    }

    @Override
    public Object createTriangleNode(TriangleAnnotation annotation) {
        TriangleNode newObj = new TriangleNode();
        newObj.initialize(annotation, renderingContext);
        return newObj;
    }

    @Override
    public Object createRectangleNode(RectangleAnnotation annotation) {
        // A null or unrecognised name yields a plain RectangleNode; only the TEXT_BOX name yields
        // a TextBoxNode.
        if (annotation.getName() != null && annotation.getName().equals(RectangleAnnotation.TEXT_BOX)) {
            TextBoxNode newObj = new TextBoxNode();
            newObj.initialize(annotation, renderingContext);
            return newObj;
        } else {
            RectangleNode newObj = new RectangleNode();
            newObj.initialize(annotation, renderingContext);
            return newObj;
        }
    }

    @Override
    public Object createEllipseNode(EllipseAnnotation annotation) {
        EllipseNode newObj = new EllipseNode();
        newObj.initialize(annotation, renderingContext);
        return newObj;
    }

    @Override
    public Object createBlockArrowNode(BlockArrowAnnotation annotation) {
        // Unlike the rectangle case, the name must be non-null here, since equals is called on it
        // directly. Any name other than the three listed falls through to BlockArrowNode.
        if (annotation.getName().equals(BlockArrowAnnotation.LEFT_ARROW)) {
            LeftBlockArrowNode newObj = new LeftBlockArrowNode();
            newObj.initialize(annotation, renderingContext);
            return newObj;
        } else if (annotation.getName().equals(BlockArrowAnnotation.UP_ARROW)) {
            UpArrowNode newObj = new UpArrowNode();
            newObj.initialize(annotation, renderingContext);
            return newObj;
        } else if (annotation.getName().equals(BlockArrowAnnotation.DOWN_ARROW)) {
            DownBlockArrowNode newObj = new DownBlockArrowNode();
            newObj.initialize(annotation, renderingContext);
            return newObj;
        } else {
            BlockArrowNode newObj = new BlockArrowNode();
            newObj.initialize(annotation, renderingContext);
            return newObj;
        }
    }

    @Override
    public Object createBracketsNode(BracketsAnnotation annotation) {
        BracketsNode newObj = new BracketsNode();
        newObj.initialize(annotation, renderingContext);
        return newObj;
    }

    @Override
    public Object createRectangleCallout(RectangleCalloutAnnotation annotation) {
        RectangleCalloutNode newObj = new RectangleCalloutNode();
        newObj.initialize(annotation, renderingContext);
        return newObj;
    }

    @Override
    public Object createHighlightNode(HighlightAnnotation annotation) {
        HighlightNode newObj = new HighlightNode();
        newObj.initialize(annotation, renderingContext);
        return newObj;
    }

    @Override
    public Object createImageNode(ImageAnnotation annotation) {
        ImageNode newObj = new ImageNode();
        newObj.initialize(annotation, renderingContext);
        return newObj;
    }

    @Override
    public Object createCommentsNode(CommentsAnnotation annotation) {
        // Only initialised here; the caller must still call addToCanvas before the comment's
        // indicator exists and anything is shown.
        CommentNode newObj = new CommentNode();
        newObj.initialize(annotation, renderingContext);
        return newObj;
    }

}
