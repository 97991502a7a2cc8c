/*
 * Renders single PDF pages to images through a PDFium renderer, as JPX grayscale or as binary
 * bitmaps. A caller gets a PageHandle for a file, password and page, then asks the handle for
 * images, and the handle passes its stored values to the outer methods. With a private renderer,
 * each file given to getPageHandle is recorded so that close can release it; with the shared
 * singleton nothing is closed.
 */
package daltetec.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import scanclient.model.pdf.PDFiumLibrary;
import scanclient.model.pdf.PdfRenderer_PDFium;

// PDFium-based extraction of page images (JPX grayscale and binary)

class AltPdfExtractor {

	private final PdfRenderer_PDFium _pdfium;
	private final boolean _closeDocs;
	/**
	 * Files to release in close. The list is filled only when _closeDocs is true, and a file is
	 * added once for every getPageHandle call.
	 */
	private List<File> openFiles = new ArrayList<>();

	class PageHandle {
		private final int pageNo;
		private final File pdfFile;
		private final String pdfPasswd;

		private PageHandle(File pdfFile, String pdfPasswd, int pageNo) {
			this.pdfFile = pdfFile;
			this.pdfPasswd = pdfPasswd;
			this.pageNo = pageNo;
		}

		BufferedImage getJPXGrayscaleImage(
			int pageX,
			int pageY,
			int scale
		) throws PDFiumLibrary.PDFiumLibraryException {

			return AltPdfExtractor.this.getJPXGrayscaleImage(
				this,
				pageX,
				pageY,
				scale);
		}

		BufferedImage getBinaryImage(
			int pageX,
			int pageY,
			int scale
		) throws PDFiumLibrary.PDFiumLibraryException {

			return AltPdfExtractor.this.getBinaryImage(
				this,
				pageX,
				pageY,
				scale);
		}
	}

	AltPdfExtractor() {

		if (PdfRenderer_PDFium.isUsingSingleton()) {

			_pdfium = PdfRenderer_PDFium.getInstance();

			// we are NOT closing documents if using
			// the singleton

			_closeDocs = false;
		}
		else {

			// A private renderer owns the documents it opens, so this extractor has to close them
			// itself.
			_pdfium = new PdfRenderer_PDFium(null);

			_closeDocs = true;
		}
	}

	PageHandle getPageHandle(
		File pdfFile,
		String pdfPasswd,
		int pageNo
	) {

		if (_closeDocs)
			openFiles.add(pdfFile);

		return new PageHandle(
			pdfFile,
			pdfPasswd,
			pageNo);
	}

	BufferedImage getJPXGrayscaleImage(
		PageHandle pageHandle,
		int pageX,
		int pageY,
		int scale
	) throws PDFiumLibrary.PDFiumLibraryException {

		return _pdfium.getJPX(
			pageHandle.pdfFile,
			pageHandle.pdfPasswd,
			pageHandle.pageNo,
			pageX,
			pageY,
			scale);
	}

	BufferedImage getBinaryImage(
		PageHandle pageHandle,
		int pageX,
		int pageY,
		int scale
	) throws PDFiumLibrary.PDFiumLibraryException {

		return _pdfium.getBinary(
			pageHandle.pdfFile,
			pageHandle.pdfPasswd,
			pageHandle.pageNo,
			pageX,
			pageY,
			scale);
	}

	void close() {
		if (_closeDocs) {
			for (File f : openFiles)
				_pdfium.closePdfFile(f);
		}
	}
}
