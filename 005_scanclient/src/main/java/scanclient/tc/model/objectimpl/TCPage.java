/*
 * Presents a single Page model object through IPage. It reports image size, resolution and blank
 * state, and it wraps barcodes and annotations. A page is a leaf, so its child, document and page
 * lists are always empty. Barcode rectangles come back either relative to the page or converted to
 * pixels, depending on a static flag. The pixel conversion uses the image size captured when
 * getBarcodeData builds each entry. splitDocument runs several guards in a fixed order before it
 * asks the model to cut the parent document at this page.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.IPageAnnotation;
import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.UnmodifiableException;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import scanclient.comm.ConfigConst;
import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.model.WNode;
import scanclient.model.annotations.Annotation;
import scanclient.util.ImageUtils;

import daltetec.model.RuntimeEnv;

public class TCPage extends TCNode<Page> implements IPage {
	
	private final Page page;
	/**
	 * Static field initializer, so the property is read once when the class is loaded. Every
	 * BarcodeDataImpl getter consults it on each call.
	 */
	protected static transient boolean useRelativePageCoordinatesAndPointSize = ConfigConst.getBooleanProperty("use_relative_page_coordinates_and_point_size", true);

	TCPage(Page node, TCContext ctx) {
		super(node, ctx);
		this.page = node;
	}

	@Override
	public List<INode> getChildren() {
		// Pages hold no child nodes, so this and the two methods below return the immutable shared
		// empty list.
		return Collections.emptyList();
	}

	@Override
	public List<IDocument> getDocuments() {
		return Collections.emptyList();
	}

	@Override
	public List<IPage> getPages() {
		return Collections.emptyList();
	}

	/**
	 * Represents a barcode found on the page. Constructed from {@link scanclient.model.BarcodeData}.
	 */
	public static class BarcodeDataImpl implements BarcodeData {
		private final scanclient.model.BarcodeData bcdata;
		// page image size at the time this object was created, used to convert relative coordinates to pixels
		private final int pageWidth;
		private final int pageHeight;
		
		/**
		 * Private constructor, so entries are built only by the enclosing class, as getBarcodeData
		 * does.
		 */
		private BarcodeDataImpl(scanclient.model.BarcodeData bcdata, int pageWidth, int pageHeight) {
			this.bcdata = bcdata;
			this.pageWidth = pageWidth;
			this.pageHeight = pageHeight;
		}
		
		@Override
		public BarcodeType getBarcodeType() {
			return bcdata.getType();
		}

		@Override
		public String getValue() {
			return bcdata.getValue();
		}

		/************* bcdata.Rect reports _relative_ coordinates and sizes *************/

		@Override
		public double getRectX() {		
			// A missing rectangle is reported as 0, and that 0 also scales to 0 pixels in the
			// branch below.
			double rectX = bcdata.getRect() != null ? bcdata.getRect().getX() : 0;
			if (useRelativePageCoordinatesAndPointSize)
				return rectX;
			// Pixel mode needs a known width: a width of 0 or less throws instead of silently
			// returning 0.
			if (pageWidth <= 0)
				throw new RuntimeException("No imageWidth available");
			// Example: a relative x of 0.25 on a page 2480 pixels wide gives Math.round(620.0) =
			// 620.
			return Math.round(rectX * pageWidth);
		}

		@Override
		public double getRectY() {
			double rectY = bcdata.getRect() != null ? bcdata.getRect().getY() : 0;
			if (useRelativePageCoordinatesAndPointSize)
				return rectY;
			if (pageHeight <= 0)
				throw new RuntimeException("No imageHeight available");
			return Math.round(rectY * pageHeight);
		}

		@Override
		public double getRectWidth() {
			double rectWidth = bcdata.getRect() != null ? bcdata.getRect().getWidth() : 0;
			if (useRelativePageCoordinatesAndPointSize)
				return rectWidth;
			if (pageWidth <= 0)
				throw new RuntimeException("No imageWidth available");
			return Math.round(rectWidth * pageWidth);
		}

		@Override
		public double getRectHeight() {
			double rectHeight = bcdata.getRect() != null ? bcdata.getRect().getHeight() : 0;
			if (useRelativePageCoordinatesAndPointSize)
				return rectHeight;
			if (pageHeight <= 0)
				throw new RuntimeException("No imageHeight available");
			return Math.round(rectHeight * pageHeight);
		}

		/************* end of bcdata.Rect reports _relative_ coordinates and sizes *************/

	}
	
	@Override
	public List<BarcodeData> getBarcodeData() {
		// when running on client, form type barcodes are detected during this call
		if (ctx.getScriptEnvironment() == RuntimeEnv.client) {
			// This happens before the sorted list is read, so any barcodes found by this call are
			// included in the result.
			page.detectFormTypeBarcodes();
		}
		List<scanclient.model.BarcodeData> orgList = page.getBarcodeDataSorted();
		List<BarcodeData> newList = new ArrayList<>(orgList.size());
		for(scanclient.model.BarcodeData bcdata : orgList) {
			// The image width and height are read for each entry at call time, so later changes to
			// the page image do not change existing entries.
			newList.add(new BarcodeDataImpl(bcdata, page.getImageWidth(), page.getImageHeight()));
		}
		return newList;
	}

	@Override
	public void detectBarcodes(Set<BarcodeType> barcodeTypes) {
		ctx.environmentCheck("detectBarcodes can be used only in client environment", RuntimeEnv.client);
		page.detectBarcodes(barcodeTypes);
	}

	@Override
	public void detectFormTypeBarcodes() {
		ctx.environmentCheck("detectFormTypeBarcodes can be used only in client environment", RuntimeEnv.client);
		page.detectFormTypeBarcodes();
	}

	@Override
	public Boolean detectIsBlank(float thresholdPercent) {
		BufferedImage img = page.getImage();
		// Without an image the stored flag is left as it is and returned unchanged.
		if (img != null) {
			boolean blank = ImageUtils.isBlank(img, thresholdPercent);
			page.setBlank(blank);
		}
		return page.isBlank();
	}
	
	@Override
	public Boolean isBlank() {
		return page.isBlank();
	}

	@Override
	public int getImageWidth() {
		return page.getImageWidth();
	}

	@Override
	public int getImageHeight() {
		return page.getImageHeight();
	}

	@Override
	public double getDpiX() {
		return page.getDpiX();
	}

	@Override
	public double getDpiY() {
		return page.getDpiY();
	}

	@Override
	public double getPhysicalWidth() {
		return page.getPhysicalWidth();
	}

	@Override
	public double getPhysicalHeight() {
		return page.getPhysicalHeight();
	}

	@Override
	public void setDpiX(double dpia) {
		page.setDpiX(dpia);
	}

	@Override
	public void setDpiY(double dpia) {
		page.setDpiY(dpia);
	}

	@Override
	public ImageColorMode getImageColorMode() {
		return page.getImageScanMode();
	}

	@Override
	public Side getSide() {
		return page.getSide();
	}

	@Override
	public String getTitle() {
		return page.getTitle();
	}

	@Override
	public String getFileName() {
		return page.getFileName();
	}

	@Override
	public boolean isEDoc() {
		return page.isEDoc();
	}

	@Override
	public String getHandle() {
		return page.getUuid();
	}

	@Override
	public List<IPageAnnotation> getAnnotations() {
		// A null list and an empty list are treated the same and give the immutable empty list.
		List<Annotation> annots = page.getAnnotations();
		if (annots == null || annots.isEmpty())
			return Collections.emptyList();

		List<IPageAnnotation> result = new ArrayList<IPageAnnotation>(annots.size());
		for (Annotation annot : annots) {
			result.add(getContext().newTCPageAnnotation(annot, page));
		}
		return result;
	}

	@Override
	public String getTypeName() {
		return "Page";
	}

	@Override
	public boolean getFullImageExists() {
		return page.getFullImageExists();
	}

	@Override
	public boolean getThumbnailExists() {
		return page.getThumbnailExists();
	}

	@Override
	public String getFullImagePath() {
		return page.getFullPath();
	}

	@Override
	public String getOriginalFileName() {
		return page.getSourceName();
	}

	@Override
	public IDocument splitDocument() {
		// Checked first because the next line dereferences the parent's parent.
		if (page.getParent() == null)
			throw new IllegalArgumentException("Page has no parent");
		ctx.modifyCheck((WNode) page.getParent().getParent(), "Cannot split a document in read-only context");
		// Splitting is allowed only in the server or importd runtime, and this check comes after
		// the modify check.
		ctx.environmentCheck("splitDocument not allowed in this context", RuntimeEnv.server, RuntimeEnv.importd);

		// Shadows the field with the same object, so the steps below use a local name.
		Page page = getWrappedObject();
		Document srcDocument = (Document) page.getParent();
		if (srcDocument == null)
			throw new IllegalArgumentException("Page has no parent");
		// The node index is zero-based, so a page at index 2 becomes page 3 and the first page of
		// the new document.
		int newDocFirstPageNumber = 1 + page.getNodeIndex(); // starts with 1
		// A page at index 0 would move every page and leave the source empty, so it is rejected.
		if (newDocFirstPageNumber == 1)
			throw new IllegalArgumentException("Cannot split a document on its first page");
		// The read-only flag is checked last, just before the model performs the split.
		if (srcDocument.treatedAsReadOnly())
			throw new UnmodifiableException("Cannot split a read only document");
		Document newDocument = page.splitDocument();
		return (IDocument) ctx.getTCNode(newDocument);
	}

	@Override
	public boolean isEncrypted() {
		// Only PageEDoc instances carry an encryption flag, and every other page reports false.
		if (page instanceof PageEDoc) {
			return ((PageEDoc)page).isEncrypted();
		}
		return false;
	}

	@Override
	public String getOriginalFilePath() {
		return page.getSourcePath();
	}

}
