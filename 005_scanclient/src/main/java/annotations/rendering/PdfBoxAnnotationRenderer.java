/*
 * Draws annotations through a PdfBoxGraphics2D sized to the page's bounding box and, on dispose,
 * appends the result to the page content as one form XObject. getGraphics creates that canvas
 * lazily on the first render, and dispose closes it through the superclass before stamping the
 * form, shifted by the context offsets.
 */
package annotations.rendering;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * Renderer that will place annotations as overlay content on the page.
 *
 */
public class PdfBoxAnnotationRenderer extends Graphics2DAnnotationsRenderer {

    private final PDDocument _doc;
    private final PDPage _page;
    private PdfBoxGraphics2D _g2d;

    public PdfBoxAnnotationRenderer(AnnotationRenderingContext ctx, PDDocument doc, PDPage page) {
        super(ctx);
        this._doc = doc;
        this._page = page;
    }

    @Override
    public Graphics2D getGraphics() {
        // The canvas is created once and reused for every render until dispose.
        if (_g2d == null) {
            try {
                final PDRectangle bb = _page.getBBox();
                _g2d = new PdfBoxGraphics2D(_doc, bb.getWidth(), bb.getHeight());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return _g2d;
    }

    @Override
    public void dispose() {
        // super.dispose calls getGraphics, so _g2d is non-null below even if nothing was rendered,
        // and the canvas is closed before its form is read.
        super.dispose();
        AnnotationRenderingContext ctx = getRenderingContext();
        // APPEND mode with compression keeps the existing page content and places the annotations
        // above it.
        try (PDPageContentStream cos = new PDPageContentStream(_doc, _page, PDPageContentStream.AppendMode.APPEND, true)) {
            PDFormXObject xForm = _g2d.getXFormObject();

            // draw the collected annotations as a form, shifted by the context offset
            cos.saveGraphicsState();
            // The translation is only added when an offset is non-zero.
            if (ctx.getXOffset() != 0d || ctx.getYOffset() != 0d) {
                cos.transform(new Matrix(AffineTransform.getTranslateInstance(ctx.getXOffset(), ctx.getYOffset())));
            }
            cos.drawForm(xForm);
            cos.restoreGraphicsState();
        } catch (IOException e) {
            // IO failures are logged and swallowed, which leaves the page without the overlay.
            Logger.getLogger(PdfBoxAnnotationRenderer.class.getName()).log(Level.SEVERE, null, e);
        }


    }

}
