/*
 * Base for annotation renderers: subclasses implement render and dispose, and share
 * getAnnotationView, which maps each annotation model subtype to a view that does the actual
 * drawing. Block arrows are dispatched further by name to one of four directional views. An
 * annotation that matches no branch yields null, and each caller has to handle that case.
 */
package annotations.rendering;

import annotations.rendering.views.AnnotationView;
import annotations.rendering.views.BracketsView;
import annotations.rendering.views.DownArrowView;
import annotations.rendering.views.EllipseView;
import annotations.rendering.views.HighlightView;
import annotations.rendering.views.ImageView;
import annotations.rendering.views.LeftArrowView;
import annotations.rendering.views.RectangleCalloutView;
import annotations.rendering.views.RectangleView;
import annotations.rendering.views.RightArrowView;
import annotations.rendering.views.TriangleView;
import annotations.rendering.views.UpArrowView;

import scanclient.model.annotations.Annotation;
import scanclient.model.annotations.BlockArrowAnnotation;
import scanclient.model.annotations.BracketsAnnotation;
import scanclient.model.annotations.EllipseAnnotation;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.annotations.ImageAnnotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.model.annotations.RectangleCalloutAnnotation;
import scanclient.model.annotations.TriangleAnnotation;

/**
 * Renders {@link Annotation} objects using the AnnotationViews.
 *
 */
public abstract class AnnotationsRenderer {

    /**
     * Draws one annotation onto this renderer's target.
     */
    public abstract void render(Annotation ann);

    /**
     * Releases the target or, in some subclasses, writes the collected drawing out, so no render
     * call should follow it.
     */
    public abstract void dispose();

    /**
     * The checks run in a fixed order and the first instanceof match wins, which matters only if
     * one annotation class extends another.
     */
    protected static AnnotationView getAnnotationView(Annotation ann) {
        if (ann instanceof RectangleAnnotation) {
            return new RectangleView((RectangleAnnotation) ann);
        }

        if (ann instanceof TriangleAnnotation) {
            return new TriangleView((TriangleAnnotation) ann);
        }

        if (ann instanceof EllipseAnnotation) {
            return new EllipseView((EllipseAnnotation) ann);
        }

        if (ann instanceof RectangleCalloutAnnotation) {
            return new RectangleCalloutView((RectangleCalloutAnnotation) ann);
        }

        // Block arrows share one annotation class, and the direction comes from comparing the name
        // with the class constants. The name must not be null, because equals is called on it.
        if (ann instanceof BlockArrowAnnotation) {
            BlockArrowAnnotation ba = (BlockArrowAnnotation) ann;

            if (ba.getName().equals(BlockArrowAnnotation.RIGHT_ARROW)) {
                return new RightArrowView(ba);
            }

            if (ba.getName().equals(BlockArrowAnnotation.UP_ARROW)) {
                return new UpArrowView(ba);
            }

            if (ba.getName().equals(BlockArrowAnnotation.LEFT_ARROW)) {
                return new LeftArrowView(ba);
            }

            if (ba.getName().equals(BlockArrowAnnotation.DOWN_ARROW)) {
                return new DownArrowView(ba);
            }
        } else {
            // Reached only for annotations that are not block arrows, so a block arrow with an
            // unknown name falls through to the null return.
            if (ann instanceof BracketsAnnotation) {
                return new BracketsView((BracketsAnnotation) ann);
            }

            if (ann instanceof HighlightAnnotation) {
                return new HighlightView((HighlightAnnotation) ann);
            }

            if (ann instanceof ImageAnnotation) {
                return new ImageView((ImageAnnotation) ann);
            }
        }

        // Null means an unsupported type or arrow name: Graphics2DAnnotationsRenderer silently
        // skips it, while the native renderer logs it and skips it.
        return null;
    }

}
