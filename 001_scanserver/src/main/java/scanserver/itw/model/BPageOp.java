package scanserver.itw.model;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.AbstractUniqueEntity;
import scanclient.model.pdf.PdfRenderer_PDFium;
import scanclient.util.FileType;

import scanserver.graphics.pdf.ImageHelper;

public abstract class BPageOp extends AbstractUniqueEntity
{
	private static final Logger logger;
	private static PdfRenderer_PDFium pdfRendererPDFiumInstance;
	private final static String nullBlobMessage;

	static {
		// The message is stored encoded and decoded once at class initialization.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 41;
					break;
				case 2:
					mask = 56;
					break;
				case 3:
					mask = 68;
					break;
				case 4:
					mask = 100;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 19;
					break;
			}
			chars[i] = (char) (chars[i] ^ (96 ^ mask));
		}
		nullBlobMessage = new String(chars).intern();
		logger = LogManager.getLogger(BPageOp.class);
	}

	protected BPageOp() {}

	protected static PdfRenderer_PDFium getPdfRenderer() {
		// Lazily obtain the PDFium renderer.
		if(pdfRendererPDFiumInstance == null) {
			pdfRendererPDFiumInstance = PdfRenderer_PDFium.getInstance();
		}
		return pdfRendererPDFiumInstance;
	}

	/**
	 * Method responsible for applying this {@link BPageOp} to the original
	 * {@link BPage}.
	 * @param original The original {@link BPage} to apply the operation to.
	 * @return The resulting page.
	 */
	public abstract BPage apply(BPage original);

	protected void doMaterializeRendition(WRendBlob parent, int parentIndex, int rendition) {
		if(parent == null) throw new NullPointerException(nullBlobMessage);
		if( ! (parent instanceof WPageBlob) ) {
			File parentRendFile = parent.getRendFile(parentIndex, rendition);
			if( ! parentRendFile.exists() ) {
				// Create the rendition if it doesn't exist yet.
				ImageHelper.createThumbnailRenditionInJpeg(parent.getBlobFile(), parent.getFileType(),
						parentRendFile, parent.getPassword(), parentIndex, rendition, parent.getRasterizationSize(),parent.getRasterizationOrientation());
			}
		} else {
			// The parent rendition is based on a WPageBlob
			WPageBlob pageBlob = (WPageBlob)parent;
			pageBlob.getOp().materializeRendition(pageBlob, rendition);
		}
	}

	public void materializeRendition(WPageBlob pageBlob, int rendition){
		File pageRendFile = pageBlob.getRendFile(rendition);
		if( ! pageRendFile.exists() ) {
			// Make sure the parent rendition exists first.
			doMaterializeRendition(pageBlob.getParent(), pageBlob.getParentAssocBPage().getIndex(), rendition);
			// Call implementation.
			materializeRenditionImpl(pageBlob, pageBlob.getParent().getRendFile(pageBlob.getParentAssocBPage().getIndex(), rendition), pageRendFile);
		}
	}

	protected abstract void materializeRenditionImpl(WPageBlob pageBlob, File sourceRend, File targetRend );

	public void materializeBlob(WPageBlob pageBlob, boolean saveExifInfo) {
		File pageBlobFile = pageBlob.getBlobFile();
		if( ! pageBlobFile.exists()) {
			// Make sure that the parent of this PageBlob exists as a blob file first,
			// as well as the parent of that parent and so on...
			WRendBlob parent = pageBlob.getParent();
			if(parent instanceof WPageBlob) {
				WPageBlob parentBlob = (WPageBlob)parent;
				parentBlob.getOp().materializeBlob(parentBlob, saveExifInfo);
			}
			// Call implementation
			materializeBlobImpl(pageBlob, saveExifInfo);
		}
	}

	protected abstract void materializeBlobImpl(WPageBlob pageBlob, boolean saveExifInfo);

	protected void assertTrue(boolean value, String message)
	{
		if( ! value ) throw new RuntimeException(message);
	}

	public FileType getResultingFileType(WRendBlob parent) {
		return parent.getFileType();
	}

}
