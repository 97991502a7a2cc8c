package annotations.rendering.views;

import annotations.rendering.AnnotationRenderingContext;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

import scanclient.model.annotations.ImageAnnotation;

/**
 * ImageView is responsible for rendering an ImageAnnotation into a Graphics2D context 
 * 
 * @see ImageAnnotation
 */
public class ImageView extends AnnotationView {
    
    /**
     * Creates a view object for a given ImageAnnotation annotation
     * @param rectangle annotation to create a view for
     */
    public ImageView(ImageAnnotation rectangle) {
        super(rectangle);
    }
    
    /**
     * @return the image annotation that this view is rendering 
     */
    protected ImageAnnotation getImageAnnotation() {
        return (ImageAnnotation) getModel();
    }
    
    /*
     * (non-Javadoc)
     * @see annotations.rendering.views.AnnotationView#renderAnnotation(java.awt.Graphics2D, annotations.rendering.AnnotationRenderingContext, boolean)
     */
    @Override
    protected void renderAnnotation(Graphics2D g,
            AnnotationRenderingContext renderingContext, boolean transform)
    {
        ImageAnnotation annotation = this.getImageAnnotation();
        String path = annotation.getPath();
        // Saved so the translate and rotate below can be undone at the end; otherwise they would
        // carry over to whatever is drawn next with g.
        AffineTransform savedT = g.getTransform();
        // Annotation coordinates are fractions of the page and mark the centre, e.g. 0.5 on an 800
        // px wide page gives x = 400.
        double x = annotation.getX() * renderingContext.getPageWidth();
        double y = annotation.getY() * renderingContext.getPageHeight();
        double w = annotation.getWidth() * renderingContext.getPageWidth();
        double h = annotation.getHeight() * renderingContext.getPageHeight();
        
        // calculate point to start at
        x = x - (w/2);
        // With x = 400 and w = 200 the top-left corner lands at x = 300.
        y = y - (h/2);
        
        // When transform is false the image is drawn at 0,0, so the caller must already have
        // positioned g.
        if(transform) {
            g.translate(x, y);
            g.rotate(annotation.getRotation(),w/2, h/2);
        }
        
        // Paths starting with "path:" are requested with size Integer.MAX_VALUE; all others with
        // the page width rounded to an int.
        int width = path.startsWith("path:") ? Integer.MAX_VALUE : (int)Math.round(renderingContext.getPageWidth());
        
        RubberStampGenerator rubberStamps = renderingContext.getRubberStampGenerator();
        Image b = rubberStamps.getRubberstampImage(path, width);
        
        // The image is stretched to exactly w by h in the local box. With a null observer nothing
        // is notified if the image is still loading.
        g.drawImage(b, 0, 0, (int)Math.round(w), (int)Math.round(h), null);
        
        g.setTransform(savedT);
    }
}
