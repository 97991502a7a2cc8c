/*
 * Rasterizes or extracts PDF pages as images through a shared PDFium renderer, holding one open
 * file per instance. The static initialize must run first, because every instance method uses the
 * renderer it sets. open records the file, builds a PdfExplorer for per-page info and caches the
 * page count. get then fetches that page info, renders with the current rasterization options,
 * records the image DPI and can write a TIFF. close releases both the explorer and the renderer's
 * handle for the file.
 */
package scanclient.model.pdf;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RasterizationImportOptions;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.IIOImage;

import org.apache.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.comm.ObfNoName;
import scanclient.util.ImageUtils;
import scanclient.util.NativeUtils;
import scanclient.util.OsUtils;

import daltetec.graphics.NImageConvertEngJava;
import daltetec.pdf.PdfExplorer;
import daltetec.pdf.PdfPageInfo;

/**
 * Converter based on PdfRenderer_PDFium.
 * Requires initialize() to be called before usage.
 */
@ObfNoName
public class Pdf2Tiff_PDFium extends Pdf2Tiff {

	private static Logger logger = Logger.getLogger(Pdf2Tiff_PDFium.class);
	private static int DEFAULT_DPI = ConfigConst.getIntegerProperty("default_page_dpi", 200);

	private File pdfFile;
	private PdfExplorer pdfExpl = null;
	private File lastSaveFile = null;

	private double lastDpiX = 0.0d;
	private double lastDpiY = 0.0d;

	private int pgNum = 0;

    private static PdfRenderer_PDFium pdfium;

	/**
	 * Synchronized so concurrent callers do not both set up the singleton; on platforms other than
	 * Windows and Linux it returns before pdfium is assigned.
	 */
	public static synchronized void initialize() {
		if (!OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS) && !OsUtils.isPlatform(OsUtils.OperatingSystemType.LINUX)) {
			logger.warn("PDFium not available on " + OsUtils.getPlatformStr());
			return;
		}
		long startTs = System.currentTimeMillis();
		PdfRenderer_PDFium.initSingleton(null, false);
		pdfium = PdfRenderer_PDFium.getInstance();
		if (logger.isDebugEnabled()) {
			logger.debug("Initialized pdfium dll in " + (System.currentTimeMillis() - startTs) + "ms");
		}
	}

	@Override
	public boolean open(String s) {
		if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS)) {
			// On Windows, use the Short File Name (DOS 8.3 name).
			s = NativeUtils.getShortPathName(s);
		}
		File file = new File(s);
		// Reopening the same file, compared after the Windows short-name conversion, returns true
		// without reloading or resetting the cached page count.
		if (pdfFile != null){
			if (pdfFile.equals(file))
				return true;
		}

		// Releases any earlier document before switching, so an instance holds at most one open
		// file.
		close();
		pdfFile = file;
		try {
			this.pdfExpl = new PdfExplorer(pdfFile, "");
		}
		catch (IOException ioEx) {
			throw new RuntimeException(ioEx);
		}
		// Cached so get can reject pages past the end without a native call; with 3 pages, get(3)
		// returns null.
		pgNum = getNumOfPages();
		return true;
	}

	@Override
	public int getNumOfPages() {
		return pdfium.getNumOfPages(pdfFile,null);
	}

	@Override
	public List<RenditionInfo> getPageSizes() {
		return pdfium.getPageSizes(pdfFile,null,null);
	}

	@Override
	public BufferedImage get(int page, File saveFile, boolean defaultCompression) {
		if (page >= pgNum) {
			return null;
		}
		PdfPageInfo pdfPageInfo;
		try {
			pdfPageInfo = this.pdfExpl.getPdfPageInfo(page);
		}
		catch (IOException ioEx) {
			throw new RuntimeException(ioEx);
		}
		RasterizationImportOptions rastOpts = this.getPdfImportOptions();
		ColorReduceMode colorReduceMode = ColorReduceMode.fromImageColorMode(rastOpts.getImageColorMode(), rastOpts.isBinaryDithering());
		IIOImage iio = pdfium.extractOrRenderPdfPage(pdfFile, page, pdfPageInfo, colorReduceMode, rastOpts.getDpi(),
				rastOpts.getMaxEdgeSize(), new NImageConvertEngJava(), false);
		double[] dpi = ImageUtils.getDpiFromImageMetadata(iio.getMetadata());
		// Falls back to default_page_dpi (200 unless configured) when the image metadata carries
		// no resolution.
		this.lastDpiX = dpi != null ? dpi[0] : DEFAULT_DPI;
		this.lastDpiY = dpi != null ? dpi[1] : DEFAULT_DPI;
		BufferedImage img = (BufferedImage) iio.getRenderedImage();
		if (saveFile != null) {
			long ts1 = System.currentTimeMillis();
			// Passing null keeps the saver's default compression, while "NONE" asks for
			// uncompressed output.
			ImageUtils.saveTiff(saveFile, img , defaultCompression ? null : "NONE", 1.0f, iio.getMetadata());
			logger.debug(String.format("Saved tif file %s in %d ms",saveFile.getAbsolutePath(),System.currentTimeMillis()-ts1));

		}
		// Recorded even when null, so getSaveFile reports only the latest call.
		this.lastSaveFile = saveFile;
		return img;
	}

	@Override
	public File getSaveFile() {
		return lastSaveFile;
	}

	@Override
	public void close() {
		// Each finally clears its field even when closing fails, so a later open never reuses a
		// closed handle.
		try {
			if (pdfExpl != null) {
				pdfExpl.close();
			}
		}
		catch (IOException ioExF) {
			// intentionally empty
		}
		finally {
			pdfExpl = null;
		}
		// An exception from closePdfFile still propagates, but only after pdfFile has been
		// cleared.
		try {
			if (pdfFile != null) {
				pdfium.closePdfFile(pdfFile);
			}
		}
		finally {
			pdfFile = null;
		}
	}

	@Override
	public double getDpiX() {
		return this.lastDpiX;
	}

	@Override
	public double getDpiY() {
		return this.lastDpiY;
	}

	@Override
	public boolean isXFA() {
		// Passes an empty password, the same one given to PdfExplorer in open.
		return pdfium.isXFAForm(pdfFile, "");
	}

}
