/*
 * Adapts a PDF file to the ImageContentProvider interface by opening it with a Pdf2Tiff_PDFium
 * engine and keeping the requested page number. Rendering and size queries are answered by the
 * interface methods below.
 */
package scanclient.gui;

import com.sun.jna.Pointer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import scanclient.model.pdf.Pdf2Tiff_PDFium;

import daltetec.gui.ImageContentProvider;

public class PDFContentProvider implements ImageContentProvider {
    private Pdf2Tiff_PDFium engine = new Pdf2Tiff_PDFium();
    private int page;
    private Pointer pageHandle;
    
    /**
     * The file is opened during construction, so each provider opens its file once, using the
     * engine it creates here.
     */
    public PDFContentProvider(String filename, int page) {
        this.page = page;
        engine = new Pdf2Tiff_PDFium();
        engine.open(filename);
    }
    
    @Override
    public int getContentWidth() {
        return 0;
    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    public void paintContent(Graphics2D g, float imageScaleFactor, int windowWidth, int windowHeight, int imageWidth,
            int imageHeight, int shadowWidth, int shadowHeight) {
    }

    public BufferedImage getThumbnailImage(float y) {
        return null;
    }

    public BufferedImage getContentSubimage(Rectangle rect) {
        return null;
    }

}
