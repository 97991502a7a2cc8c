/*
 * Straightens a page by rotating its bitmap by skewDegrees. A skew of zero leaves the image
 * untouched. The image path converts the bitmap to a processable type, rotates it in OpenCV while
 * keeping the source size, and paints the black fill from the rotation white. fixPageData adjusts
 * the page data separately: it zeroes the OCR slope and rotates the barcode rectangles by the same
 * angle.
 */
package scanserver.itw.model;

import com.sun.jna.Pointer;

import java.awt.Color;
import java.util.Optional;

import org.opencv.core.Mat;

import scanclient.util.ImageUtils;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;
import daltetec.model.ocr.OcrPage;

public class BPageOpDeskew extends BPageImageOp {

	private double skewDegrees = 0;
	
	public BPageOpDeskew() {
		this(0);
	}
	
	public BPageOpDeskew(double skewDegrees) {
		this.skewDegrees = skewDegrees;
	}
	
	@Override
	public BPage apply(BPage page) {
		final BPage clonePage = super.apply(page);
		// No page data is changed here. Only the clone returned by the base class is copied.
		return clonePage.clone();
	}
	
	/**
	 * Does nothing for a zero angle. Otherwise it resets each OCR page's slope to 0 and saves that
	 * metadata, then rotates every non-null barcode rect.
	 */
	public void fixPageData(BPage page, double skewDegrees) {
		if (skewDegrees == 0)
			return;
		
		//correct OCR file
		for (OCRData data : page.getOcrData().values()) {
			OcrPage meta = data.loadMetadata();
			if (meta != null) {
				meta.setSlope(0.0);
				data.saveMetadata();
			}
		}
		
		
		
		//correct barcode rects
		if (page.getBarcodeData() != null) {
			page.getBarcodeData().forEach(bc -> {
				// A 1 by 1 size is passed, which matches barcode rects being held relative to the
				// page size, as the crop op's toRelative shows.
				if (bc.getRect() != null) ImageUtils.rotateRect(bc.getRect(), 1, 1, skewDegrees);
			});
		}
	}

	@Override
	protected Optional<Freeable<Pointer>> operation(WPageBlob currentWBlob, daltetec.graphics.Freeable<Pointer> currentImage) {
		// A zero skew returns the input itself, so no new bitmap is made.
		if (skewDegrees == 0)
			return Optional.of(currentImage);
		
		final Freeable.Guard fg = Freeable.Guard.get();
		try {
			Freeable<Pointer> toUse = null;
			
			Pointer originalFiImage = FreeImageHelper.convertToProcessableType(currentImage.getValue());
			if (originalFiImage != currentImage.getValue()) {
				currentImage = toUse = fg.add(FreeImageHelper.toFreeable(originalFiImage));
			}
			
			final MatWrapper t = fg.add(CVUtils.freeImageToMat(currentImage.getValue()));
			
			// The rotated Mat is chained to t and keeps the source size. Corners uncovered by the
			// rotation are filled black.
			final MatWrapper skewed = fg.add(CVUtils.rotate(t, skewDegrees, CVUtils.FineRotationMethod.CROP_TO_FIT_SRC_IMG_SIZE, Color.black).chain(t));
			// The black fill from the rotation is turned white, so the corners match a white page.
			CVUtils.removeBlackBorder(skewed.getValue(), Color.WHITE, false);
			return Optional.of(CVUtils.matToFreeImage(skewed.getValue()).chain(skewed).chain(toUse));
		} catch (RuntimeException e) {
			fg.free();
			throw e;
		}
	}

	public double getSkewDegrees() {
		return skewDegrees;
	}

	public BPageOpDeskew setSkewDegrees(double skewDegrees) {
		this.skewDegrees = skewDegrees;
		return this;
	}
	
	
}
