/*
 * Represents a comment annotation as an invisible 1x1 node in the camera's first layer. All
 * visible output and user interaction go through a CommentIndicator attached to the camera.
 * addToCanvas must run first: until then the indicator is null, so edit mode, view mode and input
 * listeners are silently ignored. Conversion to the model fills a CommentsAnnotation.
 */
package scanclient.gui.annotations;

import edu.umd.cs.piccolo.event.PInputEventListener;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.CommentsAnnotation;

/**
 * Annotation node for a comment, shown on the canvas by a sticky note indicator.
 */
public class CommentNode extends AnnotationNode {

    private CommentIndicator indicator;
    private static Icon icon;

    public void addToCanvas(ExtendedOffscreenCanvas canvas) {
        // Shrinks the node to a point at its current position, so the indicator centres on that
        // point.
        setBounds(getX(), getY(), 1, 1);
        // Unpickable, so clicks fall through to the indicator, which receives the input listeners.
        setPickable(false);
        canvas.getCamera().getLayer(0).addChild(this);
        // Created after this node joins the layer, so its global bounds are defined when attachTo
        // centres the indicator.
        indicator = new CommentIndicator(this);
        indicator.attachTo(canvas.getCamera());
    }

    public void removeFromConvas(ExtendedOffscreenCanvas canvas) {
        // Taking the indicator off the camera fires its parent-change listener, which stops the
        // re-centring.
        canvas.getCamera().removeChild(indicator);
        canvas.getCamera().getLayer(0).removeChild(this);
    }

    @Override
    public void addInputEventListener(PInputEventListener listener) {
        // Listeners added before addToCanvas are dropped, not queued.
        if (indicator != null) {
            indicator.addInputEventListener(listener);
        }
    }

    @Override
    protected void paintAnnotationNode(PPaintContext context) {
        // Not painted; the indicator is drawn instead.
    }

    @Override
    public void setEditMode(IAnnotationEditor editor) {
        if (indicator != null) {
            indicator.setEditMode(editor);
        }
    }

    @Override
    public void setViewMode() {
        if (indicator != null) {
            indicator.setViewMode();
        }
    }

    @Override
    public boolean canResize() {
        return false;
    }

    @Override
    public boolean canRotate() {
        return false;
    }

    @Override
    public Annotation getModel(AnnotationRenderingContext context) {
        CommentsAnnotation ann = new CommentsAnnotation();
        toModel(ann, context);
        return ann;
    }

    @Override
    public boolean isFixedZOrder() {
        return true;
    }

    @Override
    public AnnotationNode getNewNodeOFsameType() {
        return new CommentNode();
    }

    @Override
    public Rectangle2D getTextBounds() {
        return null; // No text associated with this node
    }

    @Override
    public Icon getIcon() {
        if (icon != null) {
            return icon;
        }
        icon = new ImageIcon(CommentNode.class.getResource("resources/addComment-18.png"));
        return icon;
    }

    @Override
    public void toModel(Annotation annotation, AnnotationRenderingContext context) {

        // Rejects any other annotation type with IllegalArgumentException, then lets the base
        // getModel overload fill the annotation.
        if (!(annotation instanceof CommentsAnnotation)) {
            throw new IllegalArgumentException("Expected CommentsAnnotation argument");
        }
        super.getModel((CommentsAnnotation) annotation, context);
    }
}
