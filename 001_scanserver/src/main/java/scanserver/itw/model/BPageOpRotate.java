package scanserver.itw.model;

import com.miriria.tc.model.object.RenditionInfo;
import com.sun.jna.Pointer;

import java.util.Optional;

import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.Freeable;

/**
 * Rotates the page by a multiple of 90 degrees.
 */
public class BPageOpRotate extends BPageImageOp {
	private int angle;

	private BPageOpRotate() {}

	public BPageOpRotate(int angle) {
		this.angle = angle;
	}

	/**
	 * @return a clone of the page with width and height swapped for a quarter turn, without its
	 * OCR and barcode data
	 */
	@Override
	public BPage apply(BPage parent) {
		BPage page = super.apply(parent).clone();
		page.getOcrData().clear();
		if (page.getBarcodeData() != null) {
			page.getBarcodeData().clear();
		}
		RenditionInfo info = page.getRenditionInfo();
		if (info != null && Math.abs(angle) % 180 == 90) {
			int width = info.getWidth();
			info.setWidth(info.getHeight());
			info.setHeight(width);
			double physicalWidth = info.getPhysicalWidth();
			info.setPhysicalWidth(info.getPhysicalHeight());
			info.setPhysicalHeight(physicalWidth);
		}
		return page;
	}

	@Override
	protected Optional<Freeable<Pointer>> operation(WPageBlob pageBlob, Freeable<Pointer> image) {
		if (angle % 360 == 0) {
			return Optional.of(image);
		}
		return Optional.of(FreeImageHelper.toFreeable(FreeImageHelper.fiLib.FreeImage_Rotate(image.getValue(), angle, null)));
	}

	public int getAngle() {
		return angle;
	}
}
