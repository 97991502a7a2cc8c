/*
 * Crops a page to a rectangle given as fractions of its width and height, covering both the bitmap
 * and the data attached to the page. apply clones the page, crops each OCR entry, shrinks the
 * rendition size and physical size in proportion, and drops or shifts barcode rectangles.
 * operation cuts the same pixel rectangle out of the FreeImage bitmap through an OpenCV Mat. Both
 * paths turn the shared area field into pixels with getAbsoluteRectangle, so the image and its
 * data stay aligned.
 */
package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opencv.core.Mat;

import scanclient.model.BarcodeData;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;

public class BPageOpCrop extends BPageImageOp {

	private static Logger logger = LogManager.getLogger(BPageOpCrop.class);
	
	/**
	 * Crop region in fractions of the page size. For example, (0.1, 0.2, 0.5, 0.5) keeps a
	 * half-width, half-height block starting 10% from the left and 20% from the top.
	 */
	private Rectangle2D area;

	private static final String cropLogMessage;
	
	static {
		//the message is stored XOR-encoded
		final char[] chars = "".toCharArray();
		final int key = 98;
		for (int i = 0; i < chars.length; i++) {
			final int mask;
			// The mask repeats every 7 characters by index, and each character is XORed with key ^
			// mask, so running the same loop twice returns the input.
			switch (i % 7) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 12;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 66;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		cropLogMessage = new String(chars).intern();
	}
	
	private BPageOpCrop() {}
	
	public BPageOpCrop(Rectangle2D area) {
		this.area = area;
	}
	
	@Override
	public BPage apply(BPage page) {
		final BPage clonePage = super.apply(page);
		page = clonePage.clone();
		
		//crop OCRs
		if (page.ocrData != null) for (Map.Entry<String, OCRData> entry : page.ocrData.entrySet()) {
			// Each entry of the working copy is cropped from the data loaded under the same key in
			// clonePage, so the data read and the entry updated are separate objects.
			entry.getValue().cropData(clonePage.ocrData.get(entry.getKey()).loadData(), area);
		}
		
		//align rendition info
		final int inWidth = page.renditionInfo.getWidth();
		final int inHeight = page.renditionInfo.getHeight();
		final Rectangle rect = getAbsoluteRectangle(inWidth, inHeight);
		
		page.renditionInfo.setWidth(rect.width);
		// The physical size scales by the kept pixel fraction: 210 over 2000 pixels cropped to
		// 1000 becomes 105. The zero checks avoid dividing by an empty rendition size.
		if (page.renditionInfo.getPhysicalWidth() > 0 && inWidth > 0)
			page.renditionInfo.setPhysicalWidth(page.renditionInfo.getPhysicalWidth()*rect.width/inWidth);
		page.renditionInfo.setHeight(rect.height);
		if (page.renditionInfo.getPhysicalHeight() > 0 && inHeight > 0)
			page.renditionInfo.setPhysicalHeight(page.renditionInfo.getPhysicalHeight()*rect.height/inHeight);
		
		//crop barcode data
		if (page.getBarcodeData() != null)
			handleCroppedBarcodeData(page.getBarcodeData(), inWidth, inHeight, rect);

		return page;
	}
	
	/**
	 * Edits the list in place. Each barcode rect is made absolute against the uncropped size, and
	 * the barcode is removed unless it lies wholly inside the crop. Kept rects are shifted to the
	 * crop origin and made relative to the crop size. Entries with a null rect are left as they
	 * are.
	 */
	static void handleCroppedBarcodeData(List<BarcodeData> barcodeDataList, int inWidth, int inHeight, Rectangle rect) {
		logger.info(cropLogMessage);
		
		final Iterator<BarcodeData> bdIt = barcodeDataList.iterator();
		while (bdIt.hasNext()) {
			final BarcodeData bd = bdIt.next();
			if (bd.getRect() == null) continue;
			bd.toAbsolute(inWidth, inHeight);
			
			// Full containment is required, so a barcode cut by the crop edge is removed rather
			// than clipped.
			if (!rect.contains(bd.getRect())) {
				bdIt.remove();
				continue;
			}
			
			// With a crop at (100, 50), a barcode at (300, 200) moves to (200, 150). Its width and
			// height stay the same.
			final int x = (int) bd.getRect().getX() - rect.x;
			final int y = (int) bd.getRect().getY() - rect.y;
			
			bd.setRect(new Rectangle(x, y, (int) bd.getRect().getWidth(), (int) bd.getRect().getHeight()));
			
			bd.toRelative(rect.getWidth(), rect.getHeight());
		}
	}

	@Override
	protected Optional<Freeable<Pointer>> operation(WPageBlob currentWBlob, daltetec.graphics.Freeable<Pointer> currentImage) {
		final float dpi = (float) currentWBlob.getPage().getRenditionInfo().getDpiX();
		final Freeable.Guard fg = Freeable.Guard.get();
		try {
			Freeable<Pointer> toUse = null;
			final int inWidth = FreeImageHelper.fiLib.FreeImage_GetWidth(currentImage.getValue());
			final int inHeight = FreeImageHelper.fiLib.FreeImage_GetHeight(currentImage.getValue());
			
			Pointer originalFiImage = FreeImageHelper.convertToProcessableType(currentImage.getValue());
			if (originalFiImage != currentImage.getValue()) {
				currentImage = toUse = fg.add(FreeImageHelper.toFreeable(originalFiImage));
			}
			
			final MatWrapper t = fg.add(CVUtils.freeImageToMat(currentImage.getValue()));
			final Rectangle rect = getAbsoluteRectangle(inWidth, inHeight);
			// A submat shares pixel memory with t, so t is chained to stay alive as long as the
			// cropped view. Rows span y..y+height and columns span x..x+width.
			Freeable<Mat> cropped = CVUtils.toFreeable(t.getValue().submat(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width)).chain(t);
			
			final Freeable<Pointer> tt;
			// A positive DPI is carried into the new bitmap. Otherwise the plain conversion is
			// used.
			if (dpi > 0)
				tt = CVUtils.matToFreeImage(MatWrapper.of(cropped.getValue(), dpi, dpi, t.binary));
			else
				tt = CVUtils.matToFreeImage(cropped.getValue());
			
			// Freeing the result also frees the cropped Mat and, if one was made, the converted
			// copy of the input.
			return Optional.of(tt.chain(cropped).chain(toUse));
		} catch (RuntimeException e) {
			// On failure, everything registered with the guard is released before the exception is
			// rethrown.
			fg.free();
			throw e;
		}
	}
	
	public Rectangle2D getArea() {
		return area;
	}
	
	public BPageOpCrop setArea(Rectangle2D area) {
		this.area = area;
		return this;
	}
	
	//converts the relative crop area to pixel coordinates
	private Rectangle getAbsoluteRectangle(int width, int height) {
		// The int casts truncate. For example, area (0.1, 0.2, 0.5, 0.5) on a 2000×3000 image
		// gives x 200, y 600, width 1000, height 1500.
		return new Rectangle((int) (area.getX() * width), (int) (area.getY() * height), (int) (area.getWidth() * width),
				(int) (area.getHeight() * height));
	}
	
}
