/*
 * Adds each annotation to a PDF page as a rubber stamp annotation instead of drawing it into the
 * page content. render asks the view for its bounds and draws the view into a form sized to those
 * bounds. That form becomes the stamp's normal appearance with a rotation matrix, and the stamp
 * rectangle is the rotated bounds converted to PDF page coordinates. All the work happens inside
 * each render call, so dispose has nothing left to do.
 */
package annotations.rendering;

import annotations.rendering.views.AnnotationView;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

import scanclient.model.annotations.Annotation;

/**
 * A renderer that will place annotations in a 'native' mode, as rubber stamp annotations of the page.
 *
 */
public class PdfBoxNativeAnnotationRenderer extends AnnotationsRenderer {

    private final AnnotationRenderingContext _context;
    private final PDDocument _doc;
    private final PDPage _page;

    public PdfBoxNativeAnnotationRenderer(AnnotationRenderingContext context, PDDocument doc, PDPage page) {
        this._context = context;
        this._doc = doc;
        this._page = page;
    }

    @Override
    public void render(final Annotation ann) {
        final AnnotationView v = getAnnotationView(ann);
        if (v == null) {
            System.err.println("Could not find view for annotation type: " + ann.getClass().getName());
            return;
        }

        try {


            // The stamp is appended to this page list only after it has been fully built.
            List annotations = _page.getAnnotations();

            final Rectangle2D bbox = v.getBounds(_context);
            final double width;
            final double height;
            // The rotation is taken as radians and negated into degrees for the ROTATE entry, so a
            // rotation of PI/2 gives -90.
            final double rotationDegrees = -Math.toDegrees(ann.getRotation());

            // The appearance pivot uses the annotation's own size, while the form box below uses
            // the view bounds.
            width = ann.getWidth();
            height = ann.getHeight();

            // The form box starts at the origin with the view's size, so the view draws in local
            // coordinates and page placement comes only from the stamp rectangle.
            final PDRectangle bb = new PDRectangle(0, 0, (float) bbox.getWidth(), (float) bbox.getHeight());
            PDFormXObject xform = getFXObject(v, bb);
            PDAppearanceStream apStream = new PDAppearanceStream(xform.getCOSObject());
            apStream.setBBox(bb);
            // The same negated angle rotates the appearance about the centre of the annotation:
            // width 100 and height 40 pivot at (50, 20).
            apStream.setMatrix(AffineTransform.getRotateInstance(-ann.getRotation(), width / 2d, height / 2d));
            PDAppearanceDictionary apDict = new PDAppearanceDictionary(new COSDictionary());
            apDict.setNormalAppearance(apStream);

            PDAnnotationRubberStamp rs = new PDAnnotationRubberStamp();
            rs.setAppearance(apDict);
            rs.setRectangle(getAnnBoundingBox(bbox, ann.getRotation(), _context));
            // The cast truncates toward zero, so -45.7 degrees is stored as -45.
            rs.getCOSObject().setInt(COSName.ROTATE, (int) rotationDegrees);
            rs.setName("#Logo");
            // The printed flag makes viewers include the stamp when the page is printed.
            rs.setPrinted(true);
            annotations.add(rs);

        } catch (IOException ex) {
            // On an IO failure this annotation is left off the page and rendering continues with
            // the next one.
            Logger.getLogger(PdfBoxNativeAnnotationRenderer.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Each render creates and disposes its own graphics, so nothing is held here.
     */
    @Override
    public void dispose() {

    }

    @Deprecated
    private PDFormXObject getFXObject(AnnotationView v, int width, int height) throws IOException {
        PdfBoxGraphics2D g2d = new PdfBoxGraphics2D(_doc, width, height);
        v.render(g2d, _context, false);
        g2d.dispose();
        return g2d.getXFormObject();

    }

    /**
     * Renders the view into a fresh PdfBoxGraphics2D covering bb and passes false to render,
     * unlike the overlay path, which passes true. Disposing finishes the drawing before the form
     * is taken from it.
     */
    private PDFormXObject getFXObject(AnnotationView v, PDRectangle bb) throws IOException {
        PdfBoxGraphics2D g2d = new PdfBoxGraphics2D(_doc, bb);
        v.render(g2d, _context, false);
        g2d.dispose();
        return g2d.getXFormObject();

    }

    /**
     * Treats the rectangle's x and y as its centre and flips y against the page height: centre
     * (100, 50), size 20x10 and page height 800 give a lower-left corner of (90, 745).
     */
    private PDRectangle getAnnotationRectangle(Rectangle2D rect, AnnotationRenderingContext ctx) {

        double x = rect.getX() - rect.getWidth() / 2d;
        double y = ctx.getPageHeight() - rect.getY() - rect.getHeight() / 2d;
        return new PDRectangle((float) x, (float) y, (float) rect.getWidth(), (float) rect.getHeight());
    }

    /**
     * Returns a box centred on the origin with the rectangle's size, ignoring its position and the
     * context: 20x10 gives (-10, -5, 20, 10).
     */
    private PDRectangle getAppearanceBoundingBox(Rectangle2D rect, AnnotationRenderingContext ctx) {

        double width = rect.getWidth();
        double height = rect.getHeight();
        double x = -width / 2d;
        double y = -height / 2d;
        return new PDRectangle((float) x, (float) y, (float) width, (float) height);
    }

    private PDRectangle getAnnBoundingBox(Rectangle2D rect, double theta,
                                          AnnotationRenderingContext ctx) {

        // Rotates the corners of the bounds around their center and takes the
        // enclosing box, flipped to PDF page coordinates.
        double x = rect.getX();
        double y = rect.getY();
        double width = rect.getWidth();
        double height = rect.getHeight();

        Point2D.Double leftTop = new Point2D.Double();
        Point2D.Double rightTop = new Point2D.Double();
        Point2D.Double leftBottom = new Point2D.Double();
        Point2D.Double rightBottom = new Point2D.Double();

        // The corners rotate about the rectangle's centre: for (0, 0, 100, 40) and theta PI/2 the
        // pivot is (50, 20), and the corners land at (70, -30), (70, 70), (30, -30) and (30, 70).
        AffineTransform trans = AffineTransform.getRotateInstance(theta, rect.getCenterX(), rect.getCenterY());

        Point2D[] src = new Point2D[]{
                new Point2D.Double(x, y),
                new Point2D.Double(x + width, y),
                new Point2D.Double(x, y + height),
                new Point2D.Double(x + width, y + height)
        };
        Point2D[] dst = new Point2D[]{
                leftTop,
                rightTop,
                leftBottom,
                rightBottom
        };
        trans.transform(src, 0, dst, 0, src.length);

        // The maxima start at -Double.MAX_VALUE rather than Double.MIN_VALUE, which is positive,
        // so the first corner sets all four extremes.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        for (Point2D p : dst) {
            if (p.getX() < minX) {
                minX = p.getX();
            }
            if (p.getY() < minY) {
                minY = p.getY();
            }
            if (p.getX() > maxX) {
                maxX = p.getX();
            }
            if (p.getY() > maxY) {
                maxY = p.getY();
            }
        }
        // PDF y grows upward, so the lower-left y is the page height minus the top edge maxY, plus
        // the offsets: the example above with page height 800 gives (30, 730, 40, 100).
        return new PDRectangle((float) (ctx.getXOffset() + minX),
                (float) (ctx.getYOffset() + +ctx.getPageHeight() - maxY),
                (float) (maxX - minX),
                (float) (maxY - minY));
    }

}
