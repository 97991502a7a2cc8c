package annotations.rendering;

import annotations.rendering.views.AnnotationView;

import java.awt.Graphics2D;

import scanclient.model.annotations.Annotation;

/**
 * Abstract class that uses a {@link Graphics2D} instance to render annotations, so that multiple kinds of underlying
 * images can be used.
 *
 */
public abstract class Graphics2DAnnotationsRenderer extends AnnotationsRenderer {

    private final AnnotationRenderingContext context;

    protected Graphics2DAnnotationsRenderer(AnnotationRenderingContext context) {
        this.context = context;
    }

    /**
     * Retrieves the Graphics2D instance used by this renderer to paint annotations.
     *
     * @return the Graphics2D instance.
     */
    protected abstract Graphics2D getGraphics();

    /**
     * Disposes whatever getGraphics returns. Because both subclasses create their graphics lazily,
     * this creates one even if nothing was rendered.
     */
    public void dispose() {
        getGraphics().dispose();
    }

    /**
     * Renders an annotation.
     *
     * @param ann the annotation to render.
     */
    public void render(Annotation ann) {
        AnnotationView v = getAnnotationView(ann);
        if (v != null) {
            // This renderer passes true. The native PDF renderer passes false when it draws each
            // annotation into its own form.
            v.render(getGraphics(), getRenderingContext(), true);
        }
    }

    protected final AnnotationRenderingContext getRenderingContext() {
        return context;
    }
}
