/*
 * Stand-in for the PDFium native library (pdfium), which no package here ships: the functions of
 * it that the PDF renderer calls to render a page into a bitmap (documents, pages and their sizes,
 * bitmaps in native memory), each named as the C function, handing the rendering on to PDFBox.
 * Where JNA finds no native library of the name, the project's NativeUtils.loadLibrary binds the
 * library's interface to these methods by name and parameter types.
 */
package standin.pdfium;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

public class PDFiumLibrary {

    /** The codes of FPDF_GetLastError and the bitmap formats, as PDFium numbers them. */
    static final int FPDF_ERR_SUCCESS = 0, FPDF_ERR_FILE = 2, FPDF_ERR_FORMAT = 3, FPDF_ERR_PASSWORD = 4;
    static final int FPDFBitmap_Gray = 1, FPDFBitmap_BGR = 2;

    /** A handle the library gives out: a byte of native memory of its own, with the object it stands for. */
    static class Handle<T> extends Memory {
        final T value;

        Handle(T value) {
            super(1);
            this.value = value;
        }
    }

    static class Page {
        final PDDocument document;
        final int index;
        final PDRectangle box;
        final boolean turned;

        Page(PDDocument document, int index) {
            this.document = document;
            this.index = index;
            PDPage page = document.getPage(index);
            box = page.getCropBox();
            turned = page.getRotation() % 180 != 0;
        }
    }

    /** A bitmap is its buffer: rows of stride bytes, each pixel gray, or blue, green, red (and one more byte). */
    static class Bitmap extends Memory {
        final int width, height, bytesPerPixel, stride;

        Bitmap(int width, int height, int bytesPerPixel) {
            super((long) stride(width, bytesPerPixel) * height);
            this.width = width;
            this.height = height;
            this.bytesPerPixel = bytesPerPixel;
            this.stride = stride(width, bytesPerPixel);
        }

        /** The bytes of a row, to the next 4-byte bound. */
        static int stride(int width, int bytesPerPixel) {
            return (width * bytesPerPixel + 3) / 4 * 4;
        }
    }

    private int lastError = FPDF_ERR_SUCCESS;

    public void FPDF_InitLibrary() {
    }

    public Pointer FPDF_LoadDocument(String path, String password) {
        try {
            if (!new File(path).isFile()) {
                throw new FileNotFoundException(path);
            }
            lastError = FPDF_ERR_SUCCESS;
            return new Handle<PDDocument>(PDDocument.load(new File(path), password != null ? password : ""));
        } catch (IOException e) {
            lastError = e instanceof FileNotFoundException ? FPDF_ERR_FILE
                    : e instanceof InvalidPasswordException ? FPDF_ERR_PASSWORD : FPDF_ERR_FORMAT;
            return null;
        }
    }

    public long FPDF_GetLastError() {
        return lastError;
    }

    @SuppressWarnings("unchecked")
    private static <T> T of(Pointer handle) {
        return ((Handle<T>) handle).value;
    }

    public void FPDF_CloseDocument(Pointer document) {
        try {
            PDFiumLibrary.<PDDocument>of(document).close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            ((Memory) document).close();
        }
    }

    public int FPDF_GetPageCount(Pointer document) {
        return PDFiumLibrary.<PDDocument>of(document).getNumberOfPages();
    }

    public Pointer FPDF_LoadPage(Pointer document, int page_index) {
        PDDocument doc = of(document);
        return page_index >= 0 && page_index < doc.getNumberOfPages() ? new Handle<Page>(new Page(doc, page_index)) : null;
    }

    public void FPDF_ClosePage(Pointer page) {
        ((Memory) page).close();
    }

    /** The width as the page is shown (turned by its rotation), in points. */
    public double FPDF_GetPageWidth(Pointer page) {
        Page p = of(page);
        return p.turned ? p.box.getHeight() : p.box.getWidth();
    }

    public double FPDF_GetPageHeight(Pointer page) {
        Page p = of(page);
        return p.turned ? p.box.getWidth() : p.box.getHeight();
    }

    /**
     * A bitmap in a buffer of its own, whose rows start on 4-byte bounds; with a buffer of the
     * caller's (first_scan, and its stride) the bitmap would write to that, which this library
     * does not do.
     */
    public Pointer FPDFBitmap_CreateEx(int width, int height, int format, Pointer first_scan, int stride) {
        if (first_scan != null) {
            throw new UnsupportedOperationException("FPDFBitmap_CreateEx with a buffer of the caller's");
        }
        return new Bitmap(width, height, format == FPDFBitmap_Gray ? 1 : format == FPDFBitmap_BGR ? 3 : 4);
    }

    public Pointer FPDFBitmap_GetBuffer(Pointer bitmap) {
        return bitmap;
    }

    public int FPDFBitmap_GetStride(Pointer bitmap) {
        return ((Bitmap) bitmap).stride;
    }

    public void FPDFBitmap_Destroy(Pointer bitmap) {
        ((Bitmap) bitmap).close();
    }

    /** Fills the rectangle (cut to the bitmap) with the colour, 8888 ARGB. */
    public void FPDFBitmap_FillRect(Pointer bitmap, int left, int top, int width, int height, int color) {
        Bitmap b = (Bitmap) bitmap;
        int x0 = Math.max(0, left), x1 = Math.min(b.width, left + width);
        for (int y = Math.max(0, top); y < Math.min(b.height, top + height); y++) {
            byte[] row = b.getByteArray((long) y * b.stride, b.stride);
            for (int x = x0; x < x1; x++) {
                put(b, row, x, color, 255);
            }
            b.write((long) y * b.stride, row, 0, b.stride);
        }
    }

    /**
     * Draws the page, turned by rotate quarters clockwise, into the sizeX by sizeY pixels at
     * (startX, startY) of the bitmap, over what the bitmap holds.
     */
    public void FPDF_RenderPageBitmap(Pointer bitmap, Pointer page, int startX, int startY, int sizeX, int sizeY, int rotate,
            int flags) {
        Bitmap b = (Bitmap) bitmap;
        Page p = of(page);
        BufferedImage img = new BufferedImage(b.width, b.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            // PDFBox clears the page's area to the background first: a clear one keeps the bitmap's pixels
            g.setBackground(new Color(0, true));
            boolean across = rotate % 2 == 1;
            double w = across ? sizeY : sizeX, h = across ? sizeX : sizeY;
            g.translate(startX + sizeX / 2.0, startY + sizeY / 2.0);
            g.rotate(rotate * Math.PI / 2);
            g.translate(-w / 2, -h / 2);
            g.scale(w / FPDF_GetPageWidth(page), h / FPDF_GetPageHeight(page));
            new PDFRenderer(p.document).renderPageToGraphics(p.index, g, 1f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            g.dispose();
        }
        int[] argb = img.getRGB(0, 0, b.width, b.height, null, 0, b.width);
        for (int y = 0; y < b.height; y++) {
            byte[] row = b.getByteArray((long) y * b.stride, b.stride);
            for (int x = 0; x < b.width; x++) {
                put(b, row, x, argb[y * b.width + x], argb[y * b.width + x] >>> 24);
            }
            b.write((long) y * b.stride, row, 0, b.stride);
        }
    }

    /** Lays the colour (ARGB) over the pixel x of the row with the opacity alpha (0..255). */
    private static void put(Bitmap b, byte[] row, int x, int color, int alpha) {
        int o = x * b.bytesPerPixel;
        if (b.bytesPerPixel == 1) {
            blend(row, o, ((color >> 16 & 0xff) * 299 + (color >> 8 & 0xff) * 587 + (color & 0xff) * 114) / 1000, alpha);
        } else {
            for (int i = 0; i < 3; i++) {
                blend(row, o + i, color >> 8 * i & 0xff, alpha);
            }
        }
    }

    private static void blend(byte[] row, int o, int value, int alpha) {
        row[o] = (byte) ((value * alpha + (row[o] & 0xff) * (255 - alpha)) / 255);
    }
}
