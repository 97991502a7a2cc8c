package scanclient.model.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.RenditionInfo;
import com.sun.jna.Pointer;

import daltetec.graphics.Freeable;
import daltetec.graphics.INImageConvertEng;
import daltetec.graphics.NImage;
import daltetec.graphics.NImageConvertEngJava;
import daltetec.pdf.PdfPageInfo;
import scanclient.util.ImageUtils;
import scanclient.util.ImageUtils_NativeBuffers;
import scanclient.util.NativeUtils;

/**
 * Renders PDF pages, and reads their images, with the PDFium native library (loaded through
 * JNA as PDFiumLibrary). Open documents are kept per file until closePdfFile.
 */
public class PdfRenderer_PDFium {
    private static final Logger logger = Logger.getLogger(PdfRenderer_PDFium.class);

    /** The name of the native library when none is given. */
    public static final String DEFAULT_LIBRARY = "pdfium";
    private static final double POINTS_PER_INCH = 72.0;

    static PDFiumLibrary pdfLib;
    private static PdfRenderer_PDFium instance;
    private static boolean keepDocumentsOpen;

    private final Map<File, Pointer> docs = new HashMap<File, Pointer>();

    /**
     * Loads the library (the named one, else DEFAULT_LIBRARY) the first time.
     */
    public PdfRenderer_PDFium(String libraryName) {
        synchronized (PdfRenderer_PDFium.class) {
            if (pdfLib == null) {
                pdfLib = NativeUtils.loadLibrary(libraryName != null ? libraryName : DEFAULT_LIBRARY, PDFiumLibrary.class);
                pdfLib.FPDF_InitLibrary();
            }
        }
    }

    /**
     * Makes the renderer that all callers share, with the default library; with keepOpen its documents stay open,
     * and a janitor, where one is given, closes them every ten minutes so that their files are not held for good.
     */
    public static synchronized void initSingleton(ScheduledExecutorService janitor, boolean keepOpen) {
        if (instance == null) {
            instance = new PdfRenderer_PDFium(DEFAULT_LIBRARY);
            if (janitor != null && keepOpen) {
                janitor.scheduleWithFixedDelay(() -> {
                    PdfRenderer_PDFium renderer = getInstance();
                    if (renderer != null) {
                        synchronized (renderer) {
                            for (File file : new ArrayList<File>(renderer.docs.keySet())) {
                                renderer.closePdfFile(file);
                            }
                        }
                    }
                }, 10, 10, TimeUnit.MINUTES);
            }
        }
        keepDocumentsOpen = keepOpen;
    }

    public static synchronized boolean isUsingSingleton() {
        return instance != null;
    }

    public static synchronized PdfRenderer_PDFium getInstance() {
        return instance;
    }

    private synchronized Pointer open(File file, String password) {
        Pointer doc = docs.get(file);
        if (doc == null) {
            doc = pdfLib.FPDF_LoadDocument(file.getAbsolutePath(), password);
            if (doc == null) {
                throw new PDFiumLibrary.PDFiumLibraryException(
                        String.format("Cannot open %s (error %d)", file, pdfLib.FPDF_GetLastError()));
            }
            docs.put(file, doc);
        }
        return doc;
    }

    public synchronized void closePdfFile(File file) {
        Pointer doc = docs.remove(file);
        if (doc != null) {
            pdfLib.FPDF_CloseDocument(doc);
        }
    }

    /** Closes every open document and releases the library; the next renderer loads it again. */
    public void shutdown() {
        synchronized (PdfRenderer_PDFium.class) {
            for (File file : new ArrayList<File>(docs.keySet())) {
                closePdfFile(file);
            }
            if (pdfLib != null) {
                pdfLib.FPDF_DestroyLibrary();
                pdfLib = null;
            }
            if (instance == this) {
                instance = null;
            }
        }
    }

    public synchronized int getNumOfPages(File file, String password) {
        return pdfLib.FPDF_GetPageCount(open(file, password));
    }

    /**
     * The size of each page: in pixels at the resolution (72 when null) and in inches.
     */
    public synchronized List<RenditionInfo> getPageSizes(File file, String password, Integer dpi) {
        Pointer doc = open(file, password);
        double d = dpi != null ? dpi : POINTS_PER_INCH;
        List<RenditionInfo> result = new ArrayList<RenditionInfo>();
        for (int i = 0; i < pdfLib.FPDF_GetPageCount(doc); i++) {
            Pointer page = pdfLib.FPDF_LoadPage(doc, i);
            try {
                double w = pdfLib.FPDF_GetPageWidth(page) / POINTS_PER_INCH, h = pdfLib.FPDF_GetPageHeight(page) / POINTS_PER_INCH;
                result.add(new RenditionInfo((int) Math.round(w * d), (int) Math.round(h * d), w, h));
            } finally {
                pdfLib.FPDF_ClosePage(page);
            }
        }
        return result;
    }

    public synchronized boolean isXFAForm(File file, String password) {
        int type = pdfLib.FPDF_GetFormType(open(file, password));
        return type == PDFiumLibrary.FORMTYPE_XFA_FULL || type == PDFiumLibrary.FORMTYPE_XFA_FOREGROUND;
    }

    /**
     * The page rendered at the resolution (its longer edge at most maxEdge when that is above 0),
     * reduced as the mode says, as a TIFF image with its resolution.
     */
    public synchronized IIOImage extractOrRenderPdfPage(File file, int pageNo, PdfPageInfo pageInfo, ColorReduceMode mode, int dpi,
            int maxEdge, NImageConvertEngJava engine, boolean closeAfter) {
        Pointer doc = open(file, null);
        Pointer page = pdfLib.FPDF_LoadPage(doc, pageNo);
        try {
            double scale = dpi / POINTS_PER_INCH;
            int w = (int) Math.round(pdfLib.FPDF_GetPageWidth(page) * scale);
            int h = (int) Math.round(pdfLib.FPDF_GetPageHeight(page) * scale);
            Pointer fbmp = pdfLib.FPDFBitmap_CreateEx(w, h, PDFiumLibrary.FPDFBitmap_BGR, null, 0);
            pdfLib.FPDFBitmap_FillRect(fbmp, 0, 0, w, h, 0xFFFFFFFF);
            pdfLib.FPDF_RenderPageBitmap(fbmp, page, 0, 0, w, h, 0, 0);
            Freeable<Pointer> buffer = new Freeable<Pointer>(pdfLib.FPDFBitmap_GetBuffer(fbmp), new RenderedBitmapFreer(this, fbmp));
            NImage img = NImage.createFromByteBuffer(buffer, w, h, pdfLib.FPDFBitmap_GetStride(fbmp), 24, dpi, true);
            try {
                return engine.convert(img, maxEdge, mode).value;
            } finally {
                img.free();
            }
        } finally {
            pdfLib.FPDF_ClosePage(page);
            if (closeAfter && !keepDocumentsOpen) {
                closePdfFile(file);
            }
        }
    }

    /**
     * As above, converted by an engine of another image type; the rendered page is freed unless
     * the result wraps it.
     */
    public <T> T extractOrRenderPdfPage(File file, int pageNo, PdfPageInfo pageInfo, ColorReduceMode mode, double dpi,
            int maxEdge, INImageConvertEng<T> engine, boolean closeAfter) {
        NImage img = renderToBuf_Color(file, null, pageNo, 0, (int) Math.round(dpi), 0);
        INImageConvertEng.Wrapped<T> result = null;
        try {
            result = engine.convert(img, maxEdge, mode);
            return result.value;
        } finally {
            if (result == null || !result.wrapsOriginal) {
                img.free();
            }
            if (closeAfter && !keepDocumentsOpen) {
                closePdfFile(file);
            }
        }
    }

    /**
     * The page rendered in color (24 bits) at the resolution, shifted left by offsetX and up by
     * offsetY pixels.
     */
    private synchronized NImage renderToBuf_Color(File file, String password, int pageNo, int offsetX, int dpi, int offsetY) {
        Pointer page = pdfLib.FPDF_LoadPage(open(file, password), pageNo);
        try {
            double scale = dpi / POINTS_PER_INCH;
            int w = (int) Math.round(pdfLib.FPDF_GetPageWidth(page) * scale);
            int h = (int) Math.round(pdfLib.FPDF_GetPageHeight(page) * scale);
            Pointer fbmp = pdfLib.FPDFBitmap_CreateEx(w, h, PDFiumLibrary.FPDFBitmap_BGR, null, 0);
            pdfLib.FPDFBitmap_FillRect(fbmp, 0, 0, w, h, 0xFFFFFFFF);
            pdfLib.FPDF_RenderPageBitmap(fbmp, page, -offsetX, -offsetY, w, h, 0, 0);
            Freeable<Pointer> buffer = new Freeable<Pointer>(pdfLib.FPDFBitmap_GetBuffer(fbmp), new RenderedBitmapFreer(this, fbmp));
            return NImage.createFromByteBuffer(buffer, w, h, pdfLib.FPDFBitmap_GetStride(fbmp), 24, dpi, true);
        } finally {
            pdfLib.FPDF_ClosePage(page);
        }
    }

    /** The page rendered in 8-bit gray at the resolution (offsets as in renderToBuf_Color). */
    public NImage renderToBuf_Gray(File file, String password, int pageNo, int offsetX, int dpi, int offsetY) {
        return renderToBuf_Color(file, password, pageNo, offsetX, dpi, offsetY).convertToGray(true);
    }

    /** The page rendered black and white (1 bit, a set bit white), cut at the middle gray. */
    public NImage renderToBuf_Binary(File file, String password, int pageNo, int offsetX, int dpi, int offsetY) {
        NImage gray = renderToBuf_Gray(file, password, pageNo, offsetX, dpi, offsetY);
        try {
            return NImage.createFromByteBuffer(
                    ImageUtils_NativeBuffers.convertBinaryByteBufferToBitBuffer(gray.getBuffer(true), gray.width, gray.height, gray.stride),
                    gray.width, gray.height, (gray.width + 7) / 8, 1, dpi, true);
        } finally {
            gray.free();
        }
    }

    /**
     * The first page as a JPEG file that fits in width x height, in color or gray (a binary mode
     * gives gray); with dpi above 0 it is rendered at that resolution instead.
     */
    public synchronized void renderToJpegFile(File file, String password, File jpegFile, int width, int height, double dpi, ImageColorMode mode)
            throws IOException {
        Pointer page = pdfLib.FPDF_LoadPage(open(file, password), 0);
        double pageW, pageH;
        try {
            pageW = pdfLib.FPDF_GetPageWidth(page);
            pageH = pdfLib.FPDF_GetPageHeight(page);
        } finally {
            pdfLib.FPDF_ClosePage(page);
        }
        int renderDpi = (int) Math.max(1, Math.floor(dpi > 0 ? dpi
                : POINTS_PER_INCH * Math.min(width / pageW, height / pageH)));
        NImage img = renderToBuf_Color(file, password, 0, 0, renderDpi, 0);
        if (mode != ImageColorMode.COLOR) {
            img = img.convertToGray(true);
        }
        try {
            if (!ImageIO.write(img.toBufferedImage(), "jpg", jpegFile)) {
                throw new IOException("No JPEG writer for " + jpegFile);
            }
        } finally {
            img.free();
        }
    }

    /**
     * The decoded bitmap of the image object of that pixel size on the page (the first image
     * when none has it).
     */
    private synchronized BufferedImage getImageBitmap(File file, String password, int pageNo, int width, int height) {
        Pointer doc = open(file, password);
        Pointer page = pdfLib.FPDF_LoadPage(doc, pageNo);
        try {
            Pointer chosen = null;
            for (int i = 0; i < pdfLib.FPDFPage_CountObjects(page); i++) {
                Pointer obj = pdfLib.FPDFPage_GetObject(page, i);
                if (pdfLib.FPDFPageObj_GetType(obj) != PDFiumLibrary.FPDF_PAGEOBJ_IMAGE) {
                    continue;
                }
                Pointer bmp = pdfLib.FPDFImageObj_GetBitmap(obj);
                if (bmp == null) {
                    continue;
                }
                if (chosen == null || (pdfLib.FPDFBitmap_GetWidth(bmp) == width && pdfLib.FPDFBitmap_GetHeight(bmp) == height)) {
                    if (chosen != null) {
                        pdfLib.FPDFBitmap_Destroy(chosen);
                    }
                    chosen = bmp;
                } else {
                    pdfLib.FPDFBitmap_Destroy(bmp);
                }
            }
            if (chosen == null) {
                throw new PDFiumLibrary.PDFiumLibraryException("No image on page " + pageNo + " of " + file);
            }
            Freeable<Pointer> buffer = new Freeable<Pointer>(pdfLib.FPDFBitmap_GetBuffer(chosen), new ImageBitmapFreer(chosen));
            int w = pdfLib.FPDFBitmap_GetWidth(chosen), h = pdfLib.FPDFBitmap_GetHeight(chosen);
            int format = pdfLib.FPDFBitmap_GetFormat(chosen);
            int bpp = format == PDFiumLibrary.FPDFBitmap_Gray ? 8 : format == PDFiumLibrary.FPDFBitmap_BGR ? 24 : 32;
            NImage img = NImage.createFromByteBuffer(buffer, w, h, pdfLib.FPDFBitmap_GetStride(chosen), bpp == 32 ? 24 : bpp, 0, true);
            try {
                return bpp == 32 ? toBGR(buffer.value, w, h, pdfLib.FPDFBitmap_GetStride(chosen)) : img.toBufferedImage();
            } finally {
                img.free();
            }
        } finally {
            pdfLib.FPDF_ClosePage(page);
        }
    }

    private static BufferedImage toBGR(Pointer buf, int w, int h, int stride) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        byte[] row = new byte[stride];
        for (int y = 0; y < h; y++) {
            buf.read((long) y * stride, row, 0, stride);
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, ((row[4 * x + 2] & 0xff) << 16) | ((row[4 * x + 1] & 0xff) << 8) | (row[4 * x] & 0xff));
            }
        }
        return img;
    }

    /** A JPEG 2000 image of the page decoded as gray. */
    public BufferedImage getJPX(File file, String password, int pageNo, int width, int height, int dataLength) {
        return ImageUtils.convertToGrayScale(getImageBitmap(file, password, pageNo, width, height));
    }

    /** A black and white image of the page decoded. */
    public BufferedImage getBinary(File file, String password, int pageNo, int width, int height, int dataLength) {
        return ImageUtils.convertToBinary(getImageBitmap(file, password, pageNo, width, height));
    }
}
