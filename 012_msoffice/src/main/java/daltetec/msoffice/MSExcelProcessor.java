/*
 * Wraps an Excel workbook for page counting, PDF export and page-to-image rendering. A workbook
 * comes from a file path, loaded lazily on the first public call, or from a stream, loaded at
 * once. Loading also builds a PaginationInfo with per-sheet page counts and first-page sizes.
 * Every public method calls init first, then maps a document-wide page index to a sheet and a page
 * within that sheet. Rendering draws that sheet page with SheetRender onto a Graphics2D scaled
 * from the requested dpi.
 */
package daltetec.msoffice;

import com.aspose.cells.ImageOrPrintOptions;
import com.aspose.cells.LoadOptions;
import com.aspose.cells.PdfSaveOptions;
import com.aspose.cells.SaveFormat;
import com.aspose.cells.SheetRender;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

/**
 * 
 * Helper class for Excel processing.
 * 
 */
class MSExcelProcessor implements DocumentProcessor {

	private final static Logger LOG = LogManager.getLogger(MSExcelProcessor.class);

	/**
	 * Null until init or preInit loads it; all rendering and export reads from it.
	 */
	private Workbook _doc;
	/**
	 * Set only by the file constructor and read only by init; stream-built instances never touch
	 * it.
	 */
	private File _file;
	private String _password;
	/**
	 * Built from _doc at load time and never rebuilt, so it reflects the workbook as first loaded.
	 */
	private PaginationInfo _pi;
	private FileType _ft;

	/** Checks if everything is set up correctly out of constructor. */
	private boolean _inited;

	/**
	 * Stores inputs without loading, so a bad path or password only fails later in init.
	 */
	MSExcelProcessor(File f, String password, FileType ft) {
		_file = f;
		_password = password;
		_ft = ft;
	}

	/**
	 * Loads the stream immediately and marks the instance inited, so init never reads the null
	 * _file.
	 */
	MSExcelProcessor(InputStream is, String password, FileType ft) throws DocumentProcessingException {
		_ft = ft;
		preInit(is, password);
	}

	/**
	 * Guard that makes repeated calls cheap; the first call loads _doc and _pi from _file with the
	 * stored password.
	 */
	private void init() throws DocumentProcessingException {
		if (_inited) {
			return;
		}
		LoadOptions loadOptions;
		try {
			loadOptions = new LoadOptions();
			loadOptions.setPassword(_password);
			_doc = new Workbook(_file.getAbsolutePath(), loadOptions);
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[1], e);
		}
		_pi = getPaginationInfo(_doc);
		_inited = true;
	}

	/**
	 * Same loading steps as init but from a stream; both must set _pi before _inited becomes true.
	 */
	private void preInit(InputStream is, String password) throws DocumentProcessingException {
		try {
			_password = password;
			LoadOptions loadOptions = new LoadOptions();
			loadOptions.setPassword(_password);
			_doc = new Workbook(is, loadOptions);
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[2],
					e);
		}
		_pi = getPaginationInfo(_doc);
		_inited = true;
	}

	@Override
	public int getPageCount() throws DocumentProcessingException {
		init();
		return _pi.getTotalPages();
	}

	/**
	 * Saves the whole workbook as one PDF and returns the page count computed at load time, not
	 * one read back from the saved file.
	 */
	@Override
	public int toPDF(File f) throws DocumentProcessingException {
		init();
		PdfSaveOptions pdfSaveOpts = new PdfSaveOptions(SaveFormat.PDF);
		pdfSaveOpts.setCompliance(1);
		try {
			_doc.save(f.getAbsolutePath(), pdfSaveOpts);
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[0], e);
		}
		return _pi.totalPages;
	}

	@Override
	public void toPDFPage(File f, int pageIndex) throws DocumentProcessingException {
		init();
		PdfSaveOptions pdfSaveOpts = new PdfSaveOptions(SaveFormat.PDF);
		pdfSaveOpts.setCompliance(1);
		// Page index and count of one together restrict output to the single document-wide page
		// requested.
		pdfSaveOpts.setPageIndex(pageIndex);
		pdfSaveOpts.setPageCount(1);
		try {
			_doc.save(f.getAbsolutePath(), pdfSaveOpts);
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[5], e);
		}
	}

	/**
	 * Renders one document page, lowering the resolution when the result would exceed maxEdgeSize;
	 * a maxEdgeSize of zero or less disables the limit.
	 */
	@Override
	public PageRenditionBundle renderPage(int pageIndex, int dpi, int maxEdgeSize, ColorReduceMode colorMode)
			throws DocumentProcessingException {
		init();
		int wsIndex = _pi.getPageSheet(pageIndex);
		// A page index past the last page maps to no sheet and yields an empty bundle instead of
		// an exception.
		if (wsIndex < 0) {
			return new PageRenditionBundle();
		}
		// Rebuilds the full info list on each call just to size this page at the requested dpi.
		RenditionInfo ri = getRenditionInfos().get(pageIndex);
		int actualWidth = ri.calcWidth(dpi);
		int actualHeight = ri.calcHeight(dpi);
		Worksheet wsheet = _doc.getWorksheets().get(wsIndex);
		int startPageIndex = _pi.getSheetPage(pageIndex);
		// Example: a page whose info gives 3400 pixels across at the requested dpi, with
		// maxEdgeSize 2000, is re-rendered at the resolution CellsUtils derives for 2000.
		if (maxEdgeSize > 0 && (actualWidth > maxEdgeSize || actualHeight > maxEdgeSize)) {
			int newDpi = CellsUtils.getResForSize(wsheet, startPageIndex, maxEdgeSize);

			return getSheetPageImageDpi(wsheet, startPageIndex, newDpi, colorMode);
		}

		return getSheetPageImageDpi(wsheet, startPageIndex, dpi, colorMode);
	}

	/**
	 * Thumbnails are always full colour, with dpi chosen from maxEdge alone.
	 */
	@Override
	public PageRenditionBundle renderThumbnail(int pageIndex, int maxEdge) throws DocumentProcessingException {
		init();
		int wsIndex = _pi.getPageSheet(pageIndex);
		Worksheet wsheet = _doc.getWorksheets().get(wsIndex);
		int startPageIndex = _pi.getSheetPage(pageIndex);
		int newDpi = CellsUtils.getResForSize(wsheet, startPageIndex, maxEdge);

		return getSheetPageImageDpi(wsheet, startPageIndex, newDpi, ColorReduceMode.COLOR);
	}

	@Override
	public boolean renderThumbnails(DocProcessor.RenditionStream rs, int maxEdge, int[] pgs)
			throws DocumentProcessingException {
		init();
		// Null or empty selection means every page, in order from zero.
		if (pgs == null || pgs.length == 0) {
			pgs = getAllPages();
		}
		for (int pageIndex : pgs) {
			PageRenditionBundle prb = renderThumbnail(pageIndex, maxEdge);
			// The stream can stop the loop; false is then returned without rendering the remaining
			// pages.
			boolean okToContinue = rs.postRendition(pageIndex, prb);
			if (!okToContinue) {
				return okToContinue;
			}
		}
		return true;
	}

	/**
	 * Produces one entry per document page; every page of a sheet gets the size of that sheet's
	 * first page.
	 */
	@Override
	public List<RenditionInfo> getRenditionInfos() throws DocumentProcessingException {
		init();
		int tp = _pi.getTotalPages();
		List<RenditionInfo> ret = new ArrayList<>();
		for (int pageIndex = 0; pageIndex < tp; pageIndex++) {
			int sheetIndex = _pi.getPageSheet(pageIndex);
			// Points divided by 72 give inches, e.g. 612 by 792 points becomes 8.5 by 11.
			Dimension2D d = _pi.getPageDims(sheetIndex); //in pts
			RenditionInfo ri = new RenditionInfo(0, 0, d.getWidth() / 72.0,
					d.getHeight() / 72.0);
			ri.setFileType(_ft);
			ret.add(ri);
		}
		return ret;
	}

	/**
	 * pageIndex here is the page within the sheet, not the document-wide index.
	 */
	private static PageRenditionBundle getSheetPageImageDpi(Worksheet wsheet, int pageIndex, int dpi, ColorReduceMode colorMode)
			throws DocumentProcessingException {
		ImageOrPrintOptions imgOpts = new ImageOrPrintOptions();
		SheetRender sr;
		try {
			sr = new SheetRender(wsheet, imgOpts);
		} catch (Exception e) {
			throw new DocumentProcessingException(messages[3] + wsheet.getName() + "", e);
		}
		float[] pointSize = sr.getPageSize(pageIndex);
		int pixelWidth = ConvUtils.ptsToPixels(pointSize[0], dpi);
		int pixelHeight = ConvUtils.ptsToPixels(pointSize[1], dpi);
		BufferedImage img = new BufferedImage(pixelWidth, pixelHeight, DocProcessor.getBIType(colorMode));
		Graphics2D gr = img.createGraphics();
		// Drawing is scaled by dpi over 96, e.g. 192 dpi doubles it and 300 dpi gives 3.125.
		float zoom = dpi / 96.0F;
		AffineTransform at = AffineTransform.getScaleInstance(zoom, zoom);
		gr.setTransform(at);
		sr.toImage(pageIndex, gr);
		gr.dispose();
		// Dithering runs after drawing, on the full image, only for that mode; other modes rely on
		// the image type chosen above.
		if (colorMode == ColorReduceMode.BINARY_WITH_DITHERING) {
			img = ConvUtils.convertToBinaryDithering(img);
		}

		return new PageRenditionBundle(img, dpi);
	}

	/**
	 * Builds one SheetRender per sheet to count pages; a workbook with no sheets makes the
	 * PaginationInfo constructor throw.
	 */
	static PaginationInfo getPaginationInfo(Workbook wb) throws DocumentProcessingException {
		WorksheetCollection wsheets = wb.getWorksheets();
		ImageOrPrintOptions imgOpts = new ImageOrPrintOptions();
		int sheetCount = wsheets.getCount();
		PaginationInfo pi = new PaginationInfo(sheetCount);
		for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
			Worksheet wsheet = wsheets.get(sheetIndex);
			SheetRender sr;
			try {
				sr = new SheetRender(wsheet, imgOpts);
			} catch (Exception e) {
				throw new DocumentProcessingException(messages[4] + wsheet.getName() + "", e);
			}
			int pageCount = sr.getPageCount();
			pi.setPageCount(sheetIndex, pageCount);
			// Sheets with no pages get no stored size.
			if (pageCount > 0) {
				float[] pointSize = sr.getPageSize(0);
				pi.setPageDims(sheetIndex, pointSize[0], pointSize[1]);
			}
		}
		return pi;
	}

	/**
	 * Maps between document-wide page indexes and sheet-local ones, treating pages as sheets laid
	 * end to end in sheet order.
	 */
	static class PaginationInfo {

		/** Indexed by sheet index, and holds page count in given sheet. */
		private int[] pageCounts;
		private Dimension2D[] pageDims;
		private int totalPages = 0;

		private static final String[] messages = unpackMessages(5, new String[] { "", "" },
				new char[] { '\u0018', '\u0013' }, new int[] { 35, 72, 119, 3, 77, 68, 114 });

		/**
		 * Arrays are sized once, so sheet indexes must stay below sheetCount.
		 */
		PaginationInfo(int sheetCount) {
			if (sheetCount < 1) {
				throw new IllegalArgumentException(messages[0]);
			}
			pageCounts = new int[sheetCount];
			pageDims = new Dimension2D[sheetCount];
		}

		void setPageCount(int sheetIndex, int pageCount) {
			if (pageCount < 0) {
				throw new IllegalArgumentException(messages[4]);
			}
			// Subtracting the old count first keeps totalPages equal to the sum when a sheet is
			// set twice, e.g. 3 then 5 raises the total by 2.
			totalPages -= pageCounts[sheetIndex];
			pageCounts[sheetIndex] = pageCount;
			totalPages += pageCounts[sheetIndex];
		}

		int getPageCount(int sheetIndex) {
			if (sheetIndex < 0 || sheetIndex >= pageCounts.length) {
				throw new IllegalArgumentException(messages[1]);
			}
			return pageCounts[sheetIndex];
		}

		/**
		 * 
		 * @param sheetIndex Zero-based.
		 * @param width In points.
		 * @param height In points.
		 */
		void setPageDims(int sheetIndex, double width, double height) {
			pageDims[sheetIndex] = new PageDimensions(width, height);
		}

		/**
		 * Returns a fresh copy so callers cannot change the stored size.
		 */
		Dimension2D getPageDims(int sheetIndex) {
			Dimension2D d = pageDims[sheetIndex];
			return new PageDimensions(d.getWidth(), d.getHeight());
		}

		int getTotalPages() {
			return totalPages;
		}

		/**
		 * 
		 * @param pageIndex 0-based.
		 * @return Sheet index, or -1 if doesn't exist.
		 */
		int getPageSheet(int pageIndex) {
			if (pageIndex < 0) {
				throw new IllegalArgumentException(messages[2]);
			}
			int tp = 0;
			for (int sheetIndex = 0; sheetIndex < pageCounts.length; sheetIndex++) {
				int pc = pageCounts[sheetIndex];
				// Running-total scan, e.g. counts {2, 3}: pages 0 and 1 give sheet 0, pages 2 to 4
				// give sheet 1, page 5 gives -1; zero-page sheets are never returned.
				if (pageIndex < tp + pc) {
					return sheetIndex;
				}
				tp += pc;
			}
			return -1;
		}

		/**
		 * 
		 * @param documentPageIndex 0-based.
		 * @return 0-based.
		 */
		int getSheetPage(int documentPageIndex) {
			if (documentPageIndex < 0) {
				throw new IllegalArgumentException(messages[3]);
			}
			int tp = 0;
			for (int sheetIndex = 0; sheetIndex < pageCounts.length; sheetIndex++) {
				int pc = pageCounts[sheetIndex];
				// Same scan as getPageSheet but returns the offset into the sheet, e.g. counts {2,
				// 3} and page 3 give 1.
				if (documentPageIndex < tp + pc) {
					return documentPageIndex - tp;
				}
				tp += pc;
			}
			return -1;
		}

		/**
		 * Unpacks a message table. Each packed string holds chunks, each preceded by a char
		 * giving its length, except the first one whose length is given separately; every chunk
		 * is XOR-ed with the cycling key.
		 */
		static String[] unpackMessages(int count, String[] packed, char[] firstLengths, int[] key) {
			// index runs across all packed strings, so results from later strings follow those of
			// earlier ones in one array.
			String[] ret = new String[count];
			int index = 0;
			for (int part = 0; part < packed.length; part++) {
				String s = packed[part];
				int length = s.length();
				int chunkLength = firstLengths[part];
				int pos = 0;
				while (true) {
					char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
					for (int k = 0; k < chars.length; k++) {
						chars[k] = (char) (chars[k] ^ key[k % key.length]);
					}
					ret[index++] = new String(chars).intern();
					pos += chunkLength;
					if (pos >= length) {
						break;
					}
					// After the first chunk, each chunk's length is read from the char just before
					// it, which pos then skips.
					chunkLength = s.charAt(pos);
					pos++;
				}
			}
			return ret;
		}

	}

	/**
	 * @return 0-based continuous range of page numbers.
	 */
	private int[] getAllPages() throws DocumentProcessingException {
		// Example: 4 total pages gives {0, 1, 2, 3}; zero pages gives an empty array.
		return IntStream.range(0, _pi.getTotalPages()).toArray();
	}

	/**
	 * Message table indexed by the exception sites of the outer class, built once at class
	 * initialisation.
	 */
	private static final String[] messages = PaginationInfo.unpackMessages(6, new String[] { "", "" },
			new char[] { '\u001b', '-' }, new int[] { 105, 26, 56, 127, 21, 93, 55 });

}
